/*
 * Holds four composable lambdas, created once when the object is initialized, that wrap the
 * SettingsScreensContent singletons with classId 0 through 3. Each passes false as the tracked
 * argument of composableLambdaInstance.
 */
package ru.drarilix.multiversion.preferences

import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableSingletonsColorsActivityKt {
	@JvmField
	val lambda_1: ComposableLambda = composableLambdaInstance(
		-1669495812,
		false,
		SettingsScreensContent.INSTANCE
	)

	@JvmField
	val lambda_2: ComposableLambda = composableLambdaInstance(
		516173309,
		false,
		SettingsScreensContent.INSTANCE1
	)

	@JvmField
	val lambda_3: ComposableLambda = composableLambdaInstance(
		1919772825,
		false,
		SettingsScreensContent.INSTANCE2
	)

	@JvmField
	val lambda_4: ComposableLambda = composableLambdaInstance(
		300797911,
		false,
		SettingsScreensContent.INSTANCE3
	)
}
