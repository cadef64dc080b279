/*
 * Keeps the seller-list screen's add icon, title and back arrow as three static composable
 * lambdas. Each is created once with a fixed key and forwards to a ProfileLambdaBodies method.
 */
package ru.drarilix.catalog.app.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableSingletonsMySellersKt {
  @JvmField
  val lambda_1: ComposableLambda =
      composableLambdaInstance(1878358997, false, @Composable {
        ProfileLambdaBodies.INSTANCE.addSellerIcon()
      })

  @JvmField
  val lambda_2: ComposableLambda =
      composableLambdaInstance(-86358349, false, @Composable {
        ProfileLambdaBodies.INSTANCE.sellersTitle()
      })

  @JvmField
  val lambda_3: ComposableLambda =
      composableLambdaInstance(282873460, false, @Composable {
        ProfileLambdaBodies.INSTANCE.mySellersBackIcon()
      })
}
