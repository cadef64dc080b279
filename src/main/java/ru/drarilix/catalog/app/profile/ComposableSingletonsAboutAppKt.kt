/*
 * Keeps the about-app screen's three composable lambdas as shared static fields, built once with
 * fixed keys. Each forwards to a shared body object: the content lambda takes padding, and the
 * other two draw the title and the back icon.
 */
package ru.drarilix.catalog.app.profile

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableSingletonsAboutAppKt {
  /**
   * The padding passed in reaches aboutAppContent, which applies it after fillMaxSize, so the
   * centered column sits inside the padded area.
   */
  @JvmField
  val lambda_1: ComposableLambda =
      composableLambdaInstance(-862333368, false, @Composable { paddings: PaddingValues ->
        ProfileScopedLambdaBodies.INSTANCE.aboutAppContent(paddings)
      })

  @JvmField
  val lambda_2: ComposableLambda =
      composableLambdaInstance(-1345977883, false, @Composable {
        ProfileLambdaBodies.INSTANCE.aboutAppTitle()
      })

  @JvmField
  val lambda_3: ComposableLambda =
      composableLambdaInstance(-1639634172, false, @Composable {
        ProfileLambdaBodies.INSTANCE.aboutAppBackIcon()
      })
}
