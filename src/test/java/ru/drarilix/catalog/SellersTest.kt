package ru.drarilix.catalog

import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.huawei.hms.locationSdk.b
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.app.Controller
import ru.drarilix.catalog.app.MainActivity
import ru.drarilix.catalog.app.Router
import ru.drarilix.catalog.search.SearchController
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams

/** The catalog's sellers, read from the stand-in server, searched, and a tap opens the seller's card. */
@RunWith(AppTestRunner::class)
class SellersTest {
    private val server = CatalogServerProcess()

    @Test
    fun sellersAreListedSearchedAndOpened() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        Globals.context = activity.applicationContext
        runBlocking { SearchController.initSchema(activity) }  // as AppModule does at the start
        activity.setContent {
            val nav = rememberNavController()
            val router = remember { Router(nav) }
            NavHost(nav, "Sellers") {
                composable("Sellers") { b.Sellers(router) }
                composable("Seller/{id}") { Text("card " + it.arguments?.getString("id")) }
            }
        }
        val screen = ComposeScreen(activity)
        screen.waitFor("Овощи и фрукты")
        screen.waitFor("Бытовая химия")
        // the list was indexed for the search as well
        val found = runBlocking { SearchController(activity).searchSellers("химия") }
        assertEquals(listOf("bytovaya"), found.map { it.genericDocument.id })
        screen.type(activity.getString(R.string.search), "овощи")
        assertEquals(false, screen.texts().any { it.contains("Бытовая химия") })
        screen.click("Овощи и фрукты")
        screen.waitFor("card ovoshchi")
    }

    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private var controller: ActivityController<MainActivity>? = null
    // MainActivity sets the process's locale and uncaught-exception handler: given back for the next tests
    private val locale = java.util.Locale.getDefault()
    private val handler = Thread.getDefaultUncaughtExceptionHandler()

    @After
    fun stop() {
        controller?.pause()?.stop()?.destroy()
        server.close()
        shadowOf(Looper.getMainLooper()).idle()
        java.util.Locale.setDefault(locale)
        Thread.setDefaultUncaughtExceptionHandler(handler)
    }

    /** The last finished work [name] (a chain: all of it) other than [after]. */
    private fun loaded(name: String, after: java.util.UUID? = null): WorkInfo {
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end) {
            WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get()
                .takeIf { it.isNotEmpty() && it.all { w -> w.state.isFinished } && it.last().id != after }?.let { return it.last() }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        error("the load did not finish")
    }

    /** The launcher's screen with bytovaya among the sellers ([loadB]: loaded); ovoshchi connected from its card and loaded. */
    private fun connectOvoshchi(loadB: Boolean): Pair<ComposeScreen, WorkInfo> {
        Globals.context = app
        Globals.contextApp = app
        DatabaseParams.databasesOpened.clear()
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, Configuration.Builder().build()))
        app.getSharedPreferences("Global", Context.MODE_PRIVATE).edit().putBoolean("LoginPostponed", true).commit()
        DatabaseParams.RegisterNewDatabase("bytovaya")
        if (loadB) {
            Controller.startUpdateDatabase("bytovaya")
            assertEquals(WorkInfo.State.SUCCEEDED, loaded("FullLoad_bytovaya").state)
        }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val screen = ComposeScreen(controller!!.get())
        screen.click(app.getString(R.string.select_seller))
        screen.waitFor("Овощи и фрукты")
        screen.click("Овощи и фрукты")
        screen.waitFor("Свежие овощи")
        screen.idle(1000)
        screen.click(app.getString(R.string.select_seller))
        return Pair(screen, loaded("FullLoad_ovoshchi"))
    }

    /** A seller that is not the current one is deleted from "my sellers"; the current one loads again. */
    @Test
    fun deletingAnotherSellerLeavesTheCurrentOneLoadable() {
        val (screen, first) = connectOvoshchi(false)
        assertEquals(WorkInfo.State.SUCCEEDED, first.state)
        screen.click(app.getString(R.string.page_profile))
        screen.waitFor(app.getString(R.string.seller))
        screen.click(app.getString(R.string.seller))
        screen.waitFor("bytovaya")
        // the rows as the list shows them: the delete icon of bytovaya's row
        screen.click(app.getString(R.string.delete_seller), DatabaseParams.allDatabasePreferences.indexOfFirst { it.toString() == "bytovaya" })
        assertEquals(listOf("ovoshchi"), DatabaseParams.allDatabasePreferences.map { it.toString() })
        screen.click(app.getString(R.string.back))
        screen.waitFor(app.getString(R.string.last_load_date))
        screen.click(app.getString(R.string.last_load_date))
        assertEquals(WorkInfo.State.SUCCEEDED, loaded("FullLoad_ovoshchi", first.id).state)
    }

    /** A group opened over Главная for ovoshchi; after a switch to bytovaya in "my sellers", Главная is bytovaya's. */
    @Test
    fun mainPageAfterASwitchIsTheNewSellers() {
        val screen = connectOvoshchi(true).first
        screen.idle(500)
        screen.type(app.getString(R.string.search), "цитр")
        screen.waitFor("Цитрусовые")
        screen.click("Цитрусовые")
        screen.waitFor("Апельсины")
        screen.click(app.getString(R.string.page_profile))
        screen.click(app.getString(R.string.seller))
        screen.waitFor("Бытовая химия")
        screen.click("Бытовая химия")
        screen.click(app.getString(R.string.page_main))
        screen.waitFor("Мыло")
        assertEquals(false, screen.texts().any { it.contains("Апельсины") })
    }
}
