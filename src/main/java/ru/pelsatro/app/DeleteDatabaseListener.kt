package ru.pelsatro.app

import android.content.DialogInterface
import ru.drarilix.common.Log
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.preferences.DatabaseSettingsActivity

/**
 * "Yes" of the delete-database question on a database's settings screen: deletes the database's
 * file, photos and settings and closes the screen. A failure is shown and the screen stays.
 */
class DeleteDatabaseListener(private val activity: DatabaseSettingsActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        try {
            DatabaseParams.deleteDatabasePreferences(activity, activity.databaseName)
            activity.finish()
        } catch (e: Exception) {
            Log.alertError(activity, e)
        }
    }
}
