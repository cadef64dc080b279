/*
 * Keeps nine parameterless composable lambdas for the profile screen as static fields, created
 * once with fixed keys. Each forwards to ProfileLambdaBodies. They cover the phone, address,
 * seller, last-load, orders and about-app labels, a loading row and two sync icons.
 */
package ru.drarilix.catalog.app.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableSingletonsProfileKt {
  @JvmField
  val lambda_1: ComposableLambda =
      composableLambdaInstance(-1774443991, false, @Composable {
        ProfileLambdaBodies.INSTANCE.phoneLabel()
      })

  @JvmField
  val lambda_2: ComposableLambda =
      composableLambdaInstance(1967637527, false, @Composable {
        ProfileLambdaBodies.INSTANCE.addressLabel()
      })

  @JvmField
  val lambda_3: ComposableLambda =
      composableLambdaInstance(1942245281, false, @Composable {
        ProfileLambdaBodies.INSTANCE.sellerLabel()
      })

  @JvmField
  val lambda_4: ComposableLambda =
      composableLambdaInstance(1067561635, false, @Composable {
        // Draws the 52dp row that pairs a small spinner with a red stop icon. It is used while a
        // load is running.
        ProfileLambdaBodies.INSTANCE.loadingRow()
      })

  /**
   * lambda_5 and lambda_7 forward to syncIcon and loadDataIcon. These two methods draw the same
   * Sync icon with the same load_data description, so changing one does not change the other.
   */
  @JvmField
  val lambda_5: ComposableLambda =
      composableLambdaInstance(84859007, false, @Composable {
        ProfileLambdaBodies.INSTANCE.syncIcon()
      })

  @JvmField
  val lambda_6: ComposableLambda =
      composableLambdaInstance(-251879920, false, @Composable {
        // Shows only the last_load label text. Any time value is drawn elsewhere.
        ProfileLambdaBodies.INSTANCE.lastLoadLabel()
      })

  @JvmField
  val lambda_7: ComposableLambda =
      composableLambdaInstance(-2039749742, false, @Composable {
        ProfileLambdaBodies.INSTANCE.loadDataIcon()
      })

  @JvmField
  val lambda_8: ComposableLambda =
      composableLambdaInstance(-1847070524, false, @Composable {
        ProfileLambdaBodies.INSTANCE.ordersLabel()
      })

  @JvmField
  val lambda_9: ComposableLambda =
      composableLambdaInstance(-1118325387, false, @Composable {
        ProfileLambdaBodies.INSTANCE.aboutAppLabel()
      })
}
