/*
 * Keeps one static composable lambda, with a fixed key, that forwards to emptyContent and so draws
 * nothing.
 */
package ru.drarilix.catalog.app.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableSingletonsPhoneScreenKt {
  @JvmField
  val lambda_1: ComposableLambda =
      composableLambdaInstance(-885598644, false, @Composable {
        ProfileLambdaBodies.INSTANCE.emptyContent()
      })
}
