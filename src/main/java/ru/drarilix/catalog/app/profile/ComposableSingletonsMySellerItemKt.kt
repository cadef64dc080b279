/*
 * Keeps four parameterless composable lambdas for a seller list item as static fields, each
 * created once with its own key. They forward to ProfileLambdaBodies for a 28dp progress
 * indicator, a red stop icon, a red delete icon and an info icon tinted with the primary color.
 */
package ru.drarilix.catalog.app.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableSingletonsMySellerItemKt {
  /**
   * The indicator has a 1dp stroke, so it stays thin at this size.
   */
  @JvmField
  val lambda_1: ComposableLambda =
      composableLambdaInstance(-167194624, false, @Composable {
        ProfileLambdaBodies.INSTANCE.loadingIndicator()
      })

  @JvmField
  val lambda_2: ComposableLambda =
      composableLambdaInstance(1813594909, false, @Composable {
        ProfileLambdaBodies.INSTANCE.stopLoadIcon()
      })

  @JvmField
  val lambda_3: ComposableLambda =
      composableLambdaInstance(1745823270, false, @Composable {
        ProfileLambdaBodies.INSTANCE.deleteSellerIcon()
      })

  @JvmField
  val lambda_4: ComposableLambda =
      composableLambdaInstance(-1241868131, false, @Composable {
        ProfileLambdaBodies.INSTANCE.aboutSellerIcon()
      })
}
