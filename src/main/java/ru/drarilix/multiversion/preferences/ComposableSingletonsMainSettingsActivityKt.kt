/*
 * Holds two untracked composable lambdas wrapping classId 6 and 7. The else branch of
 * SettingsScreensContent calls lambda_1 here, so lambda_2 draws lambda_1 inside DrariLixTheme.
 */
package ru.drarilix.multiversion.preferences

import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableSingletonsMainSettingsActivityKt {
	@JvmField
	val lambda_1: ComposableLambda = composableLambdaInstance(
		-180893587,
		false,
		SettingsScreensContent.INSTANCE6
	)

	@JvmField
	val lambda_2: ComposableLambda = composableLambdaInstance(
		-806903302,
		false,
		SettingsScreensContent.INSTANCE7
	)
}
