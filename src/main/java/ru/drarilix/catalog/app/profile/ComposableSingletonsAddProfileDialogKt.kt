/*
 * Keeps the add-seller dialog's composable lambdas as static fields, created once with fixed
 * integer keys and reused by every caller. There are two kinds. The lambdas with a RowScope
 * receiver are button bodies; they ignore the scope and forward to ProfileScopedLambdaBodies for
 * the OK, cancel, QR code and permission button labels. The lambdas without parameters forward to
 * ProfileLambdaBodies for the title, the config label, the paste icon and the permission
 * explanation text.
 */
package ru.drarilix.catalog.app.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableSingletonsAddProfileDialogKt {
  /**
   * OK and cancel here, and the permission OK and cancel in lambda_8 and lambda_9, resolve the
   * same string resources through separate body methods, so their texts can be changed
   * independently.
   */
  @JvmField
  val lambda_1: ComposableLambda =
      composableLambdaInstance(362432659, false, @Composable { _: RowScope ->
        ProfileScopedLambdaBodies.INSTANCE.okButtonText()
      })

  @JvmField
  val lambda_2: ComposableLambda =
      composableLambdaInstance(-730202543, false, @Composable { _: RowScope ->
        ProfileScopedLambdaBodies.INSTANCE.cancelButtonText()
      })

  @JvmField
  val lambda_3: ComposableLambda =
      composableLambdaInstance(-1363818452, false, @Composable {
        ProfileLambdaBodies.INSTANCE.addSellerTitle()
      })

  @JvmField
  val lambda_4: ComposableLambda =
      composableLambdaInstance(1071323771, false, @Composable {
        ProfileLambdaBodies.INSTANCE.sellerConfigLabel()
      })

  @JvmField
  val lambda_5: ComposableLambda =
      composableLambdaInstance(1732047003, false, @Composable {
        ProfileLambdaBodies.INSTANCE.pasteIcon()
      })

  @JvmField
  val lambda_6: ComposableLambda =
      composableLambdaInstance(-1576710527, false, @Composable { _: RowScope ->
        ProfileScopedLambdaBodies.INSTANCE.qrCodeButtonText()
      })

  @JvmField
  val lambda_7: ComposableLambda =
      composableLambdaInstance(-1846554891, false, @Composable { _: RowScope ->
        ProfileScopedLambdaBodies.INSTANCE.permissionSettingsButtonText()
      })

  @JvmField
  val lambda_8: ComposableLambda =
      composableLambdaInstance(2054255966, false, @Composable { _: RowScope ->
        ProfileScopedLambdaBodies.INSTANCE.permissionOkButtonText()
      })

  @JvmField
  val lambda_9: ComposableLambda =
      composableLambdaInstance(47778995, false, @Composable { _: RowScope ->
        ProfileScopedLambdaBodies.INSTANCE.permissionCancelButtonText()
      })

  /**
   * Shows the scan_qr_permissions string with no extra styling.
   */
  @JvmField
  val lambda_10: ComposableLambda =
      composableLambdaInstance(1941129581, false, @Composable {
        ProfileLambdaBodies.INSTANCE.scanQrPermissionsText()
      })
}
