package ru.drarilix.catalog

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.huawei.hms.locationSdk.b
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.drarilix.catalog.app.Router
import ru.drarilix.catalog.search.SearchController
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals

/** Job 2: the catalog's sellers, read from the stand-in server, searched, and a tap opens the seller's card. */
@RunWith(RobolectricTestRunner::class)
class SellersTest {
    private val server = CatalogServerProcess()

    @After
    fun stop() = server.close()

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
}
