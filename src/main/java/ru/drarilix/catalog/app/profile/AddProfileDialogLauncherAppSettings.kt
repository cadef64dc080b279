package ru.drarilix.catalog.app.profile

import androidx.activity.result.ActivityResult

/**
 * This is a single shared instance, so the launcher callback keeps no state.
 */
object AddProfileDialogLauncherAppSettings :
    Function1<ActivityResult, Unit> {
    // The result of the app settings screen is ignored
    override fun invoke(result: ActivityResult) {
    }

}
