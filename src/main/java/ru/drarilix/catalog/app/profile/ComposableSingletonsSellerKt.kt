/*
 * Keeps the seller-details screen's title, back arrow and select button label as three static
 * composable lambdas with fixed keys. The title and arrow take no parameters. The button lambda
 * takes a RowScope receiver that it ignores.
 */
package ru.drarilix.catalog.app.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableSingletonsSellerKt {
  @JvmField
  val lambda_1: ComposableLambda =
      composableLambdaInstance(-148427372, false, @Composable {
        ProfileLambdaBodies.INSTANCE.aboutSellerTitle()
      })

  @JvmField
  val lambda_2: ComposableLambda =
      composableLambdaInstance(1509107059, false, @Composable {
        ProfileLambdaBodies.INSTANCE.sellerBackIcon()
      })

  /**
   * Uses a RowScope receiver so that it fits a button's content slot. It forwards to
   * selectSellerButtonText.
   */
  @JvmField
  val lambda_3: ComposableLambda =
      composableLambdaInstance(698880082, false, @Composable { _: RowScope ->
        ProfileScopedLambdaBodies.INSTANCE.selectSellerButtonText()
      })
}
