/*
 * Puts the bodies of all eight composable singletons into one two-argument function object, taking
 * a Composer and change flags, and classId selects the branch that runs. Every branch first tests
 * the skip condition: if changed masked with 0xb equals 0x2 and the composer is skipping, it calls
 * skipToGroupEnd and emits nothing. Otherwise draw casts a composable block to its (Composer, Int)
 * form and runs it on the same composer. Branches 5 and 7 reuse branches 4 and 6 through the
 * sibling singleton objects and only add DrariLixTheme around them.
 */
package ru.drarilix.multiversion.preferences

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Lambda
import ru.drarilix.catalog.huawei.R
import ru.drarilix.catalog.ui.theme.DrariLixTheme

// Общее тело composable-синглтонов экранов настроек, ветка выбирается по classId
class SettingsScreensContent(arity: Int, private val classId: Int) : Lambda<Unit>(arity),
	Function2<Composer, Int, Unit> {
	/**
	 * Arity is always 2, matching the Composer and Int parameters of invoke. Each classId from 0
	 * to 7 has exactly one instance.
	 */
	companion object {
		@JvmField
		val INSTANCE: SettingsScreensContent = SettingsScreensContent(2, 0)

		@JvmField
		val INSTANCE1: SettingsScreensContent = SettingsScreensContent(2, 1)

		@JvmField
		val INSTANCE2: SettingsScreensContent = SettingsScreensContent(2, 2)

		@JvmField
		val INSTANCE3: SettingsScreensContent = SettingsScreensContent(2, 3)
		@JvmField
		val INSTANCE4: SettingsScreensContent = SettingsScreensContent(2, 4)
		@JvmField
		val INSTANCE5: SettingsScreensContent = SettingsScreensContent(2, 5)
		@JvmField
		val INSTANCE6: SettingsScreensContent = SettingsScreensContent(2, 6)
		@JvmField
		val INSTANCE7: SettingsScreensContent = SettingsScreensContent(2, 7)
	}

	/**
	 * Worked skip test: with changed 0x6, 6 and 0xb gives 0x2, so the branch skips if the composer
	 * is skipping. With changed 0x3 the result is 0x3, so the branch always draws.
	 */
	override fun invoke(composer: Composer, changed: Int) {
		when (classId) {
			// When the branch is not skipped it emits nothing, unlike all the other branches.
			0 -> {
				// пустое содержимое
				if (changed and 0xb== 0x2 && composer.skipping) {
					composer.skipToGroupEnd()
				}
			}

			1 -> {
				if (!(changed and 0xb== 0x2 && composer.skipping)) {
					draw(composer) { TopBar() }
				} else {
					composer.skipToGroupEnd()
				}
			}

			2 -> {
				if (!(changed and 0xb== 0x2 && composer.skipping)) {
					draw(composer) { Text(text = stringResource(id = R.string.appearance)) }
				} else {
					composer.skipToGroupEnd()
				}
			}


			// The image sits in a Box with 8.dp padding on every side and is aligned to the
			// top-start corner.
			3 -> {
				if (!(changed and 0xb== 0x2 && composer.skipping)) {
					draw(composer) {
						Box(modifier = Modifier.padding(8.dp), contentAlignment = Alignment.TopStart) {
							Image(painter = painterResource(id = R.drawable.colors), contentDescription = "")
						}
					}
				} else {
					composer.skipToGroupEnd()
				}
			}

			4 -> {
				// содержимое ExternalDevicesSettingsActivity
				if (!(changed and 0xb== 0x2 && composer.skipping)) {
					draw(composer) { ExternalDevicesContent() }
				} else {
					composer.skipToGroupEnd()
				}
			}

			5 -> {
				if (!(changed and 0xb== 0x2 && composer.skipping)) {
					// Wraps the classId 4 content (INSTANCE4 through lambda_1) in DrariLixTheme.
					draw(composer) { DrariLixTheme { ComposableSingletonsExternalDevicesSettingsActivityKt.lambda_1(currentComposer, 0) } }//композабле темка
				} else {
					composer.skipToGroupEnd()
				}
			}

			6 -> {
				// содержимое MainSettingsActivity
				if (!(changed and 0xb== 0x2 && composer.skipping)) {
					draw(composer) { MainSettingsContent() }
				} else {
					composer.skipToGroupEnd()
				}
			}

			else -> {
				// else covers classId 7 and any other value, so an unexpected classId draws the
				// themed main settings content and does not throw.
				if (!(changed and 0xb== 0x2 && composer.skipping)) {
					// Wraps the classId 6 content (INSTANCE6 through lambda_1) in DrariLixTheme.
					draw(composer) { DrariLixTheme { ComposableSingletonsMainSettingsActivityKt.lambda_1(currentComposer, 0) } }//композабле темка
				} else {
					composer.skipToGroupEnd()
				}
			}
		}
	}

	/** Runs a composable block in this lambda's composer: the compiled form of calling it. */
	@Suppress("UNCHECKED_CAST")
	private fun draw(composer: Composer, content: @Composable () -> Unit) =
		(content as (Composer, Int) -> Unit)(composer, 0)
}
