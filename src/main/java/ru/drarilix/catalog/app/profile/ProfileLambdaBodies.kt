/*
 * Holds the bodies of the profile screens' parameterless composable lambdas. Each method reads a
 * string resource during composition and draws a Text, an Icon or a small progress layout. The
 * ComposableSingletons objects hold the lambdas and call these methods through the shared
 * INSTANCE. The class has no fields, so every call depends only on the current resources and
 * MaterialTheme. Because strings come from stringResource, the text follows the active locale on
 * recomposition.
 */
package ru.drarilix.catalog.app.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.ContentPaste
import androidx.compose.material.icons.outlined.QrCode2
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.drarilix.catalog.huawei.R

/**
 * The class has no state, so one shared instance is enough for every caller.
 */
class ProfileLambdaBodies {
  @Composable
  public fun aboutSellerTitle() {
    val strResource: String = stringResource(R.string.about_seller)
    Text(text = strResource)
  }

  @Composable
  public fun sellerBackIcon() {
    // AutoMirrored icons flip in right-to-left layouts, so this back arrow points the right way in
    // either direction. The other back icon methods use the same icon and description.
    Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = stringResource(R.string.back),
      modifier = Modifier,
    )
  }

  @Composable
  public fun aboutAppTitle() {
    val strResource: String = stringResource(R.string.about_app)
    Text(text = strResource)
  }

  @Composable
  public fun aboutAppBackIcon() {
    Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = stringResource(R.string.back),
      modifier = Modifier,
    )
  }

  @Composable
  public fun scanQrPermissionsText() {
    val strResource: String =
        stringResource(R.string.scan_qr_permissions)
    Text(text = strResource)
  }

  @Composable
  public fun addSellerTitle() {
    val strResource: String = stringResource(R.string.add_seller)
    Text(text = strResource)
  }

  @Composable
  public fun sellerConfigLabel() {
    val strResource: String = stringResource(R.string.seller_config_str)
    Text(text = strResource)
  }

  @Composable
  public fun pasteIcon() {
    Icon(
      imageVector = Icons.Outlined.ContentPaste,
      contentDescription = stringResource(R.string.paste),
      modifier = Modifier,
    )
  }

  @Composable
  public fun mySellersBackIcon() {
    Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = stringResource(R.string.back),
      modifier = Modifier,
    )
  }

  @Composable
  public fun loadingIndicator() {
    CircularProgressIndicator(
      modifier = Modifier.size(28.dp),
      strokeWidth = 1.dp,
    )
  }

  @Composable
  public fun sellersBackIcon() {
    Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = stringResource(R.string.back),
      modifier = Modifier,
    )
  }

  @Composable
  public fun phoneLabel() {
    val strResource: String = stringResource(R.string.phone)
    Text(text = strResource)
  }

  @Composable
  public fun addressLabel() {
    val strResource: String = stringResource(R.string.address)
    Text(text = strResource)
  }

  @Composable
  public fun sellerLabel() {
    val strResource: String = stringResource(R.string.seller)
    Text(text = strResource)
  }

  @Composable
  public fun loadingRow() {
    Row(
        modifier = Modifier.width(52.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
      CircularProgressIndicator(
        modifier = Modifier.size(20.dp),
        strokeWidth = 1.dp,
      )
      // Tinted with the theme's error color to show that the icon stops the running load.
      // stopLoadIcon draws the same icon alone.
      Icon(
        imageVector = Icons.Filled.Block,
        contentDescription = stringResource(R.string.stop_load),
        tint = MaterialTheme.colorScheme.error,
      )
    }
  }

  // Intentionally renders nothing.
  @Composable
  public fun emptyContent() {
  }

  @Composable
  public fun syncIcon() {
    Icon(
      imageVector = Icons.Filled.Sync,
      contentDescription = stringResource(R.string.load_data),
      modifier = Modifier,
    )
  }

  @Composable
  public fun lastLoadLabel() {
    val strResource: String = stringResource(R.string.last_load)
    Text(text = strResource)
  }

  @Composable
  public fun loadDataIcon() {
    Icon(
      imageVector = Icons.Filled.Sync,
      contentDescription = stringResource(R.string.load_data),
      modifier = Modifier,
    )
  }

  @Composable
  public fun scanQrIcon() {
    Icon(
      imageVector = Icons.Outlined.QrCode2,
      contentDescription = stringResource(R.string.scan_qr),
      modifier = Modifier,
    )
  }

  @Composable
  public fun ordersLabel() {
    val strResource: String = stringResource(R.string.orders)
    Text(text = strResource)
  }

  @Composable
  public fun aboutAppLabel() {
    val strResource: String = stringResource(R.string.about_app)
    Text(text = strResource)
  }

  @Composable
  public fun stopLoadIcon() {
    val strResource: String = stringResource(R.string.stop_load)
    Icon(
      imageVector = Icons.Filled.Block,
      contentDescription = strResource,
      tint = MaterialTheme.colorScheme.error,
    )
  }

  @Composable
  public fun addSellerIcon() {
    Icon(
      imageVector = Icons.Outlined.Add,
      contentDescription = stringResource(R.string.add_seller),
      modifier = Modifier,
    )
  }

  @Composable
  public fun aboutSellerIcon() {
    val strResource: String = stringResource(R.string.about_seller)
    Icon(
      imageVector = Icons.Filled.Info,
      contentDescription = strResource,
      tint = MaterialTheme.colorScheme.primary,
    )
  }

  @Composable
  public fun deleteSellerIcon() {
    val strResource: String = stringResource(R.string.delete_seller)
    Icon(
      imageVector = Icons.Filled.DeleteForever,
      contentDescription = strResource,
      tint = MaterialTheme.colorScheme.error,
    )
  }

  @Composable
  public fun sellersTitle() {
    val strResource: String = stringResource(R.string.sellers)
    Text(text = strResource)
  }

  @Composable
  public fun nothingFoundText() {
    val strResource: String = stringResource(R.string.nothing_found)
    Text(
      text = strResource,
      color = MaterialTheme.colorScheme.onPrimaryContainer,
    )
  }

  companion object {
    @JvmField
    public val INSTANCE: ProfileLambdaBodies = ProfileLambdaBodies()
  }
}
