package com.huawei.hmf.tasks

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import android.database.sqlite.SQLiteDatabase
import androidx.navigation.NavDestination
import ru.drarilix.common.Log
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Task
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.catalog.app.Router
import ru.drarilix.catalog.app.profile.ProfileLambdaBodies
import ru.drarilix.catalog.app.profile.ProfileScopedLambdaBodies

/**
 * The catalog's "about" screen and its top bar, with the cached chevron icon of the catalog tree,
 * and the destinations above a navigation destination.
 */
object Tasks {

    /** Built on first use by the catalog tree's parent row. */
    @JvmField
    var _chevronLeft: ImageVector? = null

    @Composable
    fun AboutApp(router: Router) {
        Scaffold(topBar = { TopBar(router) }) { paddings ->
            ProfileScopedLambdaBodies.INSTANCE.aboutAppContent(paddings)
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun TopBar(router: Router) {
        TopAppBar(
            title = { ProfileLambdaBodies.INSTANCE.aboutAppTitle() },
            navigationIcon = {
                IconButton(onClick = { router.navigateBack() }) { ProfileLambdaBodies.INSTANCE.aboutAppBackIcon() }
            }
        )
    }

    /** The destination and the graphs that hold it, innermost first. */
    @JvmStatic
    fun getHierarchy(destination: Any?): Sequence<NavDestination> =
        generateSequence(destination as NavDestination?) { it.parent }

    /** The task with this id on this day (server date form; Tasks keys hold the time too); unknown gives an empty task. */
    @JvmStatic
    fun load(context: DrariLixContext, id: String?, date: String): Task = load(context.dbParams, context.db, id, date)

    @JvmStatic
    fun load(dbParams: DatabaseParams, db: SQLiteDatabase, id: String?, date: String): Task =
        db.rawQuery("SELECT * FROM Tasks WHERE ID=? AND SUBSTR(Date,1,10)=?", arrayOf(id ?: "", date)).use { c ->
            fun str(col: String) = c.getColumnIndex(col).let { if (it < 0 || c.isNull(it)) null else c.getString(it) }
            fun int(col: String) = c.getColumnIndex(col).let { if (it < 0 || c.isNull(it)) 0 else c.getInt(it) }
            if (!c.moveToNext()) Task(dbParams, db, id ?: "", null, 0, null, null, false, 0, null, null, null)
            else Task(dbParams, db, id ?: "", str("DESCR"), int("Type"), str("Date")?.let { Log.ServerDateToDateTime(it) },
                str("Client")?.let { Client.load(dbParams, db, it) }, int("PhotoRequired") != 0, int("Color"),
                str("EndDate")?.let { Log.ServerDateToDateTime(it) }, str("Extra"), str("Picture"))
        }
}
