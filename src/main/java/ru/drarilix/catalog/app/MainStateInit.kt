/*
 * Builds the app's starting main state. It reads the last chosen database name from the "Global"
 * preferences and finds the DatabaseParams whose string form matches it. That entry is opened and
 * made the global current database. When no name is stored or nothing matches, the state starts
 * with no database and the epoch as its last-load date.
 */
package ru.drarilix.catalog.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import java.util.Date
import kotlin.jvm.functions.Function0
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams

object MainStateInit: Function0<MutableState<Controller.MainState>> {

      override fun invoke(): MutableState<Controller.MainState> {
        val preference = Globals.context.getSharedPreferences("Global", Context.MODE_PRIVATE)
        var dbName: String? = ""
        try {
            dbName = preference.getString("CurrentDatabaseName", "")
        } catch (e: Exception) {
            // an unreadable preference leaves the name empty
        }
        var db: DatabaseParams? = null
        if (!dbName!!.isBlank()) {
            val list = DatabaseParams.allDatabasePreferences
            // Only the first entry whose toString equals the stored name is used, so any later
            // duplicate is ignored.
            val dbParams = list.firstOrNull { it.toString() == dbName }
            if (dbParams != null) {
                dbParams.OpenDatabase()
                Globals.CurrentDatabase = dbParams
                db = dbParams
            }
        }
        return mutableStateOf(
            value = Controller.MainState(
                dbParams = db,
                dateLastLoad = db?.lastLoadDate ?: Date(0),
                0
            ),
            policy = neverEqualPolicy()
        )

    }
}
