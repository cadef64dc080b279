/*
 * Holds the bodies of the profile composable lambdas that need a receiver or a parameter. The
 * button labels run in a RowScope that they ignore, and the about-app content takes padding
 * values. The ComposableSingletons objects call these methods through the shared INSTANCE. The
 * about-app method stacks a logo, the app name and a formatted version line in a centered column.
 * The others each resolve one string resource and draw it as Text.
 */
package ru.drarilix.catalog.app.profile

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.drarilix.catalog.huawei.R

/**
 * Like ProfileLambdaBodies, it has no fields, so a single shared instance serves every caller.
 */
class ProfileScopedLambdaBodies {
  @Composable
  public fun selectSellerButtonText() {
    val strResource: String = stringResource(R.string.select_seller)
    Text(text = strResource)
  }

  @Composable
  public fun aboutAppContent(paddingValues: PaddingValues) {
    // fillMaxSize comes before padding, so the column first takes the whole space and then insets
    // its content by the given padding. In the other order, the padding would be added outside a
    // full-size box.
    val it: Modifier = Modifier.fillMaxSize().padding(paddingValues)
    Column(
        modifier = it,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      // Only the width is set on the logo, so the painter and the Image defaults decide its
      // height.
      val logoModifier: Modifier = Modifier.width(150.dp)
      Image(
          painter = painterResource(R.drawable.catalog_logo),
          contentDescription = "",
          modifier = logoModifier,
      )
      // The spacers separate the logo from the name by 16dp and the name from the version by 8dp.
      Spacer(modifier = Modifier.height(16.dp))
      val strResource: String = stringResource(R.string.app_name)
      Text(text = strResource)
      Spacer(modifier = Modifier.height(8.dp))
      // The two arguments fill the app_version placeholders in order, first "1.0" and then 95.
      // They are literals here, so the shown version changes only when this code is edited.
      val rStringResource: String =
          stringResource(R.string.app_version, "1.0", 95)
      Text(text = rStringResource)
    }
  }

  @Composable
  public fun okButtonText() {
    val strResource: String = stringResource(R.string.ok)
    Text(text = strResource)
  }

  @Composable
  public fun cancelButtonText() {
    val strResource: String = stringResource(R.string.cancel)
    Text(text = strResource)
  }

  @Composable
  public fun qrCodeButtonText() {
    val strResource: String = stringResource(R.string.qr_code)
    Text(text = strResource)
  }

  @Composable
  public fun permissionOkButtonText() {
    // Resolves the same ok string as okButtonText. The separate method lets the permission
    // dialog's label change on its own.
    val strResource: String = stringResource(R.string.ok)
    Text(text = strResource)
  }

  @Composable
  public fun permissionCancelButtonText() {
    // Resolves the same cancel string as cancelButtonText and is kept separate for the same
    // reason.
    val strResource: String = stringResource(R.string.cancel)
    Text(text = strResource)
  }

  @Composable
  public fun permissionSettingsButtonText() {
    // Shows the settings string on the permission dialog's button that leads to settings.
    val strResource: String = stringResource(R.string.settings)
    Text(text = strResource)
  }

  companion object {
    @JvmField
    public val INSTANCE: ProfileScopedLambdaBodies = ProfileScopedLambdaBodies()
  }
}
