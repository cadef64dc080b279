/*
 * Shows, in Compose, why the app needs a sensitive permission group. The group name comes from the
 * launching intent's extra, is logged, and is mapped to a title and rationale string pair that a
 * Scaffold displays. A missing or unlisted group closes the activity instead.
 */
package ru.drarilix.multiversion

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.catalog.ui.theme.DrariLixTheme

/**
 * Активность для отображения сообщений
 *      "why your app needs access to sensitive permission groups"
 */
class PermissionsRationaleActivity() : DrariLixMaterialActivity() {

	/**
	 * Runs in the constructor, so the flag is already false before the base class's onCreate runs.
	 */
	init {
		isShowActionBar = false
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		val permissionGroupName = intent.getStringExtra("android.intent.extra.PERMISSION_GROUP_NAME")
		Log.logDebug(permissionGroupName)
		setContent {
			DrariLixTheme {
				// A null extra matches no branch and falls to else, like an unlisted group.
				val (title, rationale) = when(permissionGroupName) {
					"android.permission-group.PHONE" -> stringResource(R.string.phone) to stringResource(R.string.phone_rationale)
					"android.permission-group.CAMERA" -> stringResource(R.string.camera) to stringResource(R.string.camera_rationale)
					"android.permission-group.ACTIVITY_RECOGNITION" -> stringResource(R.string.activity_recognition) to stringResource(R.string.activity_recognition_rationale)
					"android.permission-group.LOCATION" -> stringResource(R.string.location) to stringResource(R.string.location_rationale)
					"android.permission-group.NOTIFICATIONS" -> stringResource(R.string.notifications) to stringResource(R.string.notifications_rationale)
					"android.permission-group.NEARBY_DEVICES" -> stringResource(R.string.nearby_devices) to stringResource(R.string.nearby_devices_rationale)
					else -> null
				}?: run {
					// Finishes the activity and leaves the theme lambda, so no Scaffold is built
					// without text.
					finish()
					return@DrariLixTheme
				}

				Scaffold(
					topBar = { Text(title) },
					content = { Text(rationale, Modifier.padding(it)) }
				)
			}
		}
	}

}
