/*
 * Keeps the sellers screen's nothing-found text, back arrow and QR scan icon as three static
 * composable lambdas. Each is created once with a fixed key and forwards to ProfileLambdaBodies.
 */
package ru.drarilix.catalog.app.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableSingletonsSellersKt {
  /**
   * The text takes the onPrimaryContainer color from nothingFoundText.
   */
  @JvmField
  val lambda_1: ComposableLambda =
      composableLambdaInstance(1954471731, false, @Composable {
        ProfileLambdaBodies.INSTANCE.nothingFoundText()
      })

  @JvmField
  val lambda_2: ComposableLambda =
      composableLambdaInstance(127432679, false, @Composable {
        ProfileLambdaBodies.INSTANCE.sellersBackIcon()
      })

  @JvmField
  val lambda_3: ComposableLambda =
      composableLambdaInstance(-1684279784, false, @Composable {
        ProfileLambdaBodies.INSTANCE.scanQrIcon()
      })
}
