/*
 * Holds two untracked composable lambdas wrapping classId 4 and 5. The classId 5 branch of
 * SettingsScreensContent calls lambda_1 here, so lambda_2 draws lambda_1 inside DrariLixTheme.
 */
package ru.drarilix.multiversion.preferences

import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableSingletonsExternalDevicesSettingsActivityKt {
	@JvmField
	val lambda_1: ComposableLambda = composableLambdaInstance(
		626996183,
		false,
		SettingsScreensContent.INSTANCE4
	)

	@JvmField
	val lambda_2: ComposableLambda = composableLambdaInstance(
		721925540,
		false,
		SettingsScreensContent.INSTANCE5
	)
}
