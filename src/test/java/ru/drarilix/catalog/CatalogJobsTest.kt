package ru.drarilix.catalog

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.huawei.hms.hatool.g0
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowEnvironment
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.app.AppPreferences
import ru.drarilix.catalog.app.Controller
import ru.drarilix.catalog.app.MainActivity
import ru.drarilix.catalog.app.catalog.GroupItems
import ru.drarilix.catalog.app.getLoadedGoodsPhotos
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.photo.BitmapManager
import ru.drarilix.multiversion.push.PushManager
import ru.drarilix.multiversion.push.PushToken
import ru.drarilix.multiversion.push.PushTokenType
import java.io.File
import java.time.Duration

/**
 * The catalog's jobs, each started from MainActivity (its "Route" extra) against the stand-in catalog
 * server.
 */
@RunWith(AppTestRunner::class)
class CatalogJobsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val server = CatalogServerProcess()

    @Before
    fun setUp() {
        Globals.context = app
        Globals.contextApp = app
        DatabaseParams.databasesOpened.clear()  // the sandbox keeps statics between tests: no connection to an earlier test's files
        // a WorkManager of this test's application: initialize() would hand back the first test's, whose workers
        // write that test's files (its search index)
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, Configuration.Builder().build()))
        server.installAsBuilt(app)
        // the sign-in at the start put off
        app.getSharedPreferences("Global", Context.MODE_PRIVATE).edit().putBoolean("LoginPostponed", true).commit()
    }

    // MainActivity sets the process's default locale and uncaught-exception handler: given back for the next tests
    private val locale = java.util.Locale.getDefault()
    private val handler = Thread.getDefaultUncaughtExceptionHandler()

    /**
     * The started screens end with their test: a screen's coroutine (the phone screen's countdown) resuming after
     * the last idle leaves Compose's shared main dispatcher waiting for a message the sandbox's looper reset drops,
     * and no later test's screen recomposes.
     */
    @After
    fun tearDown() {
        screens.forEach { it.pause().stop().destroy() }
        shadowOf(Looper.getMainLooper()).idle()
        server.close()
        java.util.Locale.setDefault(locale)
        Thread.setDefaultUncaughtExceptionHandler(handler)
    }

    private val screens = ArrayList<ActivityController<MainActivity>>()

    /** The launcher's screen; [route] as the extra "Route" gives, null as the home screen starts it. */
    private fun start(route: String?) = ComposeScreen(Robolectric.buildActivity(MainActivity::class.java,
        Intent(app, MainActivity::class.java).apply { if (route != null) putExtra("Route", route) }).setup().also { screens.add(it) }.get())

    /** The app started again: the screen before ends, a new launch opens [route] (none: the launcher's start). */
    private fun restart(route: String? = null): ComposeScreen {
        screens.removeAt(screens.size - 1).pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        return start(route)
    }

    private fun s(id: Int) = app.getString(id)

    private fun finished(name: String): WorkInfo {
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end) {
            // (a chain, the full load and then the photos: all of it finished)
            WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().takeIf { it.isNotEmpty() && it.all { w -> w.state.isFinished } }?.let { return it.last() }
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))  // workers start on the main thread
        }
        error("work $name did not finish")
    }

    /** Connect a seller from its card and its full load; [start]: the button that opens the sellers' list. */
    private fun connect(screen: ComposeScreen, start: String = s(R.string.select_seller), seller: String = "Овощи и фрукты",
                        card: String = "Свежие овощи", database: String = "ovoshchi") {
        screen.click(start)
        screen.waitFor(seller)
        screen.click(seller)
        screen.waitFor(card)
        screen.idle(1000)
        screen.click(s(R.string.select_seller))
        assertEquals(WorkInfo.State.SUCCEEDED, finished("FullLoad_$database").state)
        screen.idle(500)
    }

    @Test
    fun sellerIsConnectedAndLoaded() {
        connect(start("CatalogPage"))
        val db = DatabaseParams.allDatabasePreferences.single()
        assertEquals("ovoshchi", app.getSharedPreferences("Global", Context.MODE_PRIVATE).getString("CurrentDatabaseName", ""))
        assertEquals("Овощи и фрукты", db.Preferences.getString("NameSeller", ""))
        db.OpenDatabase()
        db.Database!!.rawQuery("SELECT COUNT(*) FROM Goods", null).use { it.moveToNext(); assertTrue(it.getInt(0) > 0) }
    }

    @Test
    fun mySellersSwitchAndDelete() {
        DatabaseParams.RegisterNewDatabase("ovoshchi")
        DatabaseParams.RegisterNewDatabase("bytovaya")
        val screen = start("ProfilePage")
        screen.click(s(R.string.seller))
        screen.waitFor("bytovaya")
        screen.click("bytovaya")
        assertEquals("bytovaya", app.getSharedPreferences("Global", Context.MODE_PRIVATE).getString("CurrentDatabaseName", ""))
        screen.click(s(R.string.delete_seller))
        assertEquals(1, DatabaseParams.allDatabasePreferences.size)
    }

    /** A confirmed phone, as the phone screen keeps it (the server's signed answer to the SMS code). */
    private fun confirmedPhone() {
        java.net.URL(server.url + "/catalog/startConfirmPhone?phone=79161234567").readText()
        val signed = java.net.URL(server.url + "/catalog/checkConfirmPhoneCode?phone=%2B79161234567&code=" + server.smsCode("79161234567")).readText()
        app.getSharedPreferences("Global", Context.MODE_PRIVATE).edit().putString("ClientPhone", signed).commit()
    }

    /** The cart page lists [good] (its clear button shows only when the cart holds goods). */
    private fun assertInCart(screen: ComposeScreen, good: String) {
        screen.click(s(R.string.page_shopping_cart))
        screen.waitFor(s(R.string.clear_shopping_cart))
        screen.waitFor(good)
    }

    /** The cart's good has no manufacturer (the stand-in's goods have none): the app starts again with it in the cart. */
    @Test
    fun mainPageGoodGoesToCartAndStaysAfterRestart() {
        val screen = start("MainPage")
        connect(screen)
        screen.waitFor("Картофель")
        screen.click(s(R.string.put_to_cart))
        assertInCart(screen, "Картофель")
        assertInCart(restart(), "Картофель")
    }

    /** Chooses the suggestion [text] for [query] typed in the search field that shows [field]: the last node showing it, below the grid's goods. */
    private fun chooseSuggestion(screen: ComposeScreen, field: String, query: String, text: String) {
        val before = screen.texts().count { it == text }
        screen.type(field, query)
        val end = System.currentTimeMillis() + 20_000
        while (screen.texts().count { it == text } == before && System.currentTimeMillis() < end) Thread.sleep(20)
        screen.click(text, before)
    }

    /** Главная of the connected seller with [query] typed in its search field. */
    private fun typedOnMainPage(query: String): ComposeScreen {
        val screen = start("MainPage")
        connect(screen)
        screen.type(s(R.string.search), query)
        return screen
    }

    /** Главная of the connected seller, [query] searched with the keyboard's search key. */
    private fun searchedWithTheKeyboard(query: String) = typedOnMainPage(query).apply { idle(500); imeAction(query) }

    /** A chosen suggestion opens what it names: a group (groups are found among the goods) its goods, a good its card. */
    @Test
    fun searchSuggestionOpensTheGroupOrTheGood() {
        val screen = start("MainPage")
        connect(screen)
        chooseSuggestion(screen, s(R.string.search), "цитр", "Цитрусовые")
        screen.waitFor("Апельсины")
        assertEquals(false, screen.texts().any { it.contains("Картофель") })
        screens.last().get().onBackPressedDispatcher.onBackPressed()
        chooseSuggestion(screen, "цитр", "апельс", "Апельсины")
        screen.waitFor(app.getString(R.string.country_value, "Египет"))
    }

    /** The first seller connected, a second one added and loaded, the first picked again in «Мои продавцы»: Главная. */
    private fun switchBackToTheFirstSeller(): ComposeScreen {
        val screen = start("MainPage")
        connect(screen)
        screen.click(s(R.string.page_profile))
        screen.click(s(R.string.seller))
        connect(screen, s(R.string.add_seller), "Бытовая химия", "Моющие и чистящие", "bytovaya")
        screen.click("Овощи и фрукты")  // «Мои продавцы» again, after the connection
        assertEquals("ovoshchi", app.getSharedPreferences("Global", Context.MODE_PRIVATE).getString("CurrentDatabaseName", ""))
        screen.click(s(R.string.page_main))
        return screen
    }

    /** After a switch to a seller loaded earlier, the search suggests none of the goods of the seller loaded last. */
    @Test
    fun searchAfterASellerSwitchSuggestsOnlyTheCurrentSellersGoods() {
        val screen = switchBackToTheFirstSeller()
        screen.type(s(R.string.search), "мыл")
        val end = System.currentTimeMillis() + 5_000
        while (screen.texts().none { it == "Мыло" } && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(false, screen.texts().any { it == "Мыло" })
    }

    /** After a switch to a seller loaded earlier, the search suggests that seller's own goods. */
    @Test
    fun searchAfterASellerSwitchSuggestsItsOwnGoods() {
        val screen = switchBackToTheFirstSeller()
        chooseSuggestion(screen, s(R.string.search), "морк", "Морковь")  // not on the main page: the suggestion alone shows it
        screen.waitFor(app.getString(R.string.country_value, "Россия"))
    }

    /** The suggestions come back open after the screen turns (the activity made anew): a group's opens its goods. */
    @Test
    fun groupSuggestionAfterTheScreenTurnsOpensTheGroup() {
        val screen = typedOnMainPage("цитр")
        screen.waitFor("Цитрусовые")
        val turned = ComposeScreen(screens.last().recreate().get())
        turned.click("Цитрусовые")
        turned.waitFor(s(R.string.filter))  // the group's page
        turned.waitFor("Апельсины")
        assertEquals(false, turned.texts().any { it.contains("Картофель") })
    }

    /** The suggestions list lies under the search field, not over it: the typed text stays in sight. */
    @Test
    fun suggestionsLieUnderTheSearchField() {
        val screen = typedOnMainPage("цитр")
        screen.waitFor("Цитрусовые")
        val field = screen.bounds("цитр").single()
        val suggestion = screen.bounds("Цитрусовые").last()
        assertTrue("$field $suggestion", suggestion.top >= field.bottom)
    }

    @Test
    fun catalogGroupShowsItsGoods() {
        val screen = start("CatalogPage")
        connect(screen)
        screen.click("Фрукты")
        screen.waitFor("Цитрусовые")
        screen.click("Цитрусовые")
        screen.waitFor("Апельсины")
        assertEquals(false, screen.texts().any { it.contains("Картофель") })
        // the grid draws each good's picture as wide as its cell (the placeholder's frame, as a photo's): two columns
        val frame = screen.pictureFrame("Апельсины")
        assertEquals(frame.width, frame.height)
        assertTrue("$frame", frame.width > screens.last().get().window.decorView.width / 3)
        // the filter dialog turns the goods into a list (the mode is kept) and back to the top
        screen.click(s(R.string.filter))
        screen.click(s(R.string.list))
        screen.click(s(R.string.ok))
        assertEquals("LIST", app.getSharedPreferences(GroupItems::class.java.name, Context.MODE_PRIVATE).getString("listViewMode", ""))
        screen.waitFor("Апельсины")
        screen.click(s(R.string.scroll_to_start))
        screen.click(s(R.string.put_to_cart))
        assertInCart(screen, "Апельсины")
    }

    /** A good whose Sort is 0 (Морковь here) is listed among its group's goods too. */
    @Test
    fun goodWithSortZeroIsListedInItsGroup() {
        val screen = start("CatalogPage")
        connect(screen)
        val db = DatabaseParams.allDatabasePreferences.single()
        db.OpenDatabase()
        db.Database!!.execSQL("UPDATE Goods SET Sort=0 WHERE ID='T2'")
        screen.click("Овощи")
        screen.waitFor("Картофель")
        screen.waitFor("Морковь")
    }

    @Test
    fun goodCardShowsPriceAndCountry() {
        val screen = start("CatalogPage")
        connect(screen)
        screen.click("Овощи")
        screen.waitFor("Картофель")
        screen.click("Картофель")
        screen.waitFor(app.getString(R.string.country_value, "Россия"))
        screen.waitFor("Картофель нового урожая")
        screen.waitFor(s(R.string.available_in_stock))
    }

    /** Sending the order is out: the 5.5 order's unsent-client check is a string the first commit withholds. */
    @Test
    fun cartCountsAndClear() {
        val screen = start("CatalogPage")
        connect(screen)
        screen.click("Овощи")
        screen.waitFor("Картофель")
        screen.click(s(R.string.put_to_cart))
        assertInCart(screen, "Картофель")
        screen.click("+")
        assertTrue(screen.texts().contains("2"))
        screen.click(s(R.string.clear_shopping_cart))
        assertEquals(false, screen.texts().any { it.contains("Картофель") })
    }

    @Test
    fun completedOrderIsListedWithItsStatuses() {
        val screen = start("CatalogPage")
        connect(screen)
        screen.click(s(R.string.page_profile))
        screen.click(s(R.string.orders))
        screen.waitFor("450")
        screen.click(app.getString(R.string.total_items, 0))
        screen.waitFor("Выдан покупателю")
        screen.waitFor("Принят")
        // a completed order cannot be deleted
        assertEquals(false, screen.texts().any { it == s(R.string.delete_order) })
    }

    /** The subscribers the event [e] keeps now (the emitter's map is the app's only record of them). */
    private fun listeners(e: g0): List<Any> = synchronized(e) {
        (g0::class.java.getDeclaredField("listeners").apply { isAccessible = true }.get(e) as Map<*, *>).keys.filterNotNull()
    }

    private fun added(e: g0, before: List<Any>) = listeners(e).count { k -> before.none { it === k } }

    /** The orders screen listens to the statuses' changes once while it shows, through its reloads, and not after it is left. */
    @Test
    fun ordersScreenListensOnceAndStopsWhenLeft() {
        val screen = start("CatalogPage")
        connect(screen)
        val before = listeners(Globals.eventOrderStatusesChanged)
        screen.click(s(R.string.page_profile))
        screen.click(s(R.string.orders))
        screen.waitFor("450")
        repeat(3) { Globals.eventOrderStatusesChanged.emit(null); screen.idle(500) }
        screen.waitFor("450")
        assertEquals(1, added(Globals.eventOrderStatusesChanged, before))
        screens.last().get().onBackPressedDispatcher.onBackPressed()
        screen.idle(1000)
        assertEquals(0, added(Globals.eventOrderStatusesChanged, before))
    }

    /** The order's cart button puts its goods into the cart; a line with no unit is passed over. */
    @Test
    fun orderWithALineWithoutAUnitGoesToTheCart() {
        val screen = start("CatalogPage")
        connect(screen)
        val db = DatabaseParams.allDatabasePreferences.single()
        db.OpenDatabase()
        db.Database!!.execSQL("INSERT INTO DocReasonTables([Index], Doc, Good, Count, Unit, PriceType, Coef, Sum) VALUES " +
            "(1, 'Z1', 'T1', 2, NULL, 'P1', 1, 90), (2, 'Z1', 'T2', 1, 'kg', 'P1', 1, 39.5)")
        screen.click(s(R.string.page_profile))
        screen.click(s(R.string.orders))
        screen.waitFor(app.getString(R.string.total_items, 2))
        screen.click(app.getString(R.string.total_items, 2))
        screen.waitFor("Морковь")
        // the top bar's button, above the line's own
        screen.click(s(R.string.put_to_cart), screen.bounds(s(R.string.put_to_cart)).withIndex().minBy { it.value.top }.index)
        assertInCart(screen, "Морковь")
    }

    @Test
    fun profileShowsSellerPhoneAndAbout() {
        confirmedPhone()
        val screen = start("CatalogPage")
        connect(screen)
        screen.click(s(R.string.page_profile))
        screen.waitFor("Овощи и фрукты")
        screen.waitFor(ru.drarilix.common.Log.formatDate(app, java.util.Date()))
        screen.waitFor("+79161234567")
        screen.click(s(R.string.about_app))
        screen.waitFor(app.getString(R.string.app_version, "1.0", 95))
    }

    @Test
    fun profileAddressIsKeptAfterRestart() {
        val screen = start("ProfilePage")
        screen.click(s(R.string.address))
        screen.type(s(R.string.address), "г. Тула, ул. Мира, 3")
        screen.click(s(R.string.ok))
        // no seller, so no bottom bar: the profile is opened by its route, as the start does
        restart("ProfilePage").waitFor("г. Тула, ул. Мира, 3")
        assertEquals("г. Тула, ул. Мира, 3", app.getSharedPreferences("Global", Context.MODE_PRIVATE).getString("ClientAddress", ""))
    }

    @Test
    fun newPushTokenIsRegisteredWithTheSeller() {
        confirmedPhone()
        DatabaseParams.RegisterNewDatabase("ovoshchi")
        // the push service announces a new token; the application (AppModule) sends it to every seller
        PushManager.eventNewPushToken.emit(PushToken(PushTokenType.HUAWEI, "token-1"))
        val push = File(server.state, "push")
        val end = System.currentTimeMillis() + 20_000
        // (each earlier test's application has subscribed as well: at least this one's registration holds the token)
        val registered = { push.listFiles().orEmpty().any { it.name.startsWith("ovoshchi-") && it.readText().contains("token-1") } }
        // (the stand-in rewrites the file once per registration, so the check that saw the token is the one kept)
        var seen = registered()
        while (!seen && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()  // the event reaches its listeners on the main thread
            Thread.sleep(100)
            seen = registered()
        }
        assertTrue(seen)
        val notifications = app.getSystemService(NotificationManager::class.java)
        assertEquals(s(R.string.notification_channel_order_statuses), notifications.getNotificationChannel("order_statuses").name)
    }

    /** The profile opened (no seller: the page alone), [shown] checked, and the app closed. */
    private fun openAndClose(shown: () -> Unit) {
        start("ProfilePage").waitFor(s(R.string.address))
        shown()
        screens.removeAt(screens.size - 1).pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A catalog screen that was closed leaves the load event: the event keeps (and calls) no listener of it. */
    @Test
    fun aClosedScreenLeavesNoListenerOnTheLoadEvent() {
        val event = Globals.eventFullLoadOrUpdateCompleted
        val before = listeners(event)
        openAndClose { assertEquals(1, added(event, before)) }
        val end = System.currentTimeMillis() + 20_000
        while (added(event, before) > 0 && System.currentTimeMillis() < end) { System.gc(); Thread.sleep(100) }
        assertEquals(0, added(event, before))
    }

    @Test
    fun goodsPhotosArriveAfterTheFullLoad() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        connect(start("CatalogPage"))
        val db = DatabaseParams.allDatabasePreferences.single()
        db.OpenDatabase()
        // the stand-in seller's one good with a photo (Яблоки, T3.png), in the folder the good card reads
        assertEquals(listOf("T3.png"), getLoadedGoodsPhotos(DrariLixContext(app, db, db.Database!!)))
    }

    @Test
    fun phoneIsConfirmedBySmsCode() {
        val screen = start("ProfilePage")
        screen.click(s(R.string.phone))
        screen.type(s(R.string.phone_number), "+79161234567")
        screen.click(s(R.string.ok))
        screen.waitFor(s(R.string.sms_code))
        screen.type(s(R.string.sms_code), "0000")
        screen.click(s(R.string.ok))
        screen.waitFor("Неверный код")
        screen.type(s(R.string.sms_code), server.smsCode("79161234567"))
        screen.click(s(R.string.ok))
        val end = System.currentTimeMillis() + 20_000
        while (AppPreferences(false).getClientPhone(app).isEmpty() && System.currentTimeMillis() < end) screen.idle(100)
        assertEquals("+79161234567", AppPreferences(false).getClientPhone(app))
    }

    /** The confirmed phone leads to the main page, with the phone screen no more under it: Back leaves the app. */
    @Test
    fun backAfterThePhoneIsConfirmedIsNotThePhoneScreen() {
        val screen = start(null)
        connect(screen)
        screen.click(s(R.string.page_profile))
        screen.click(s(R.string.phone))
        screen.type(s(R.string.phone_number), "+79161234567")
        screen.click(s(R.string.ok))
        screen.waitFor(s(R.string.sms_code))
        screen.type(s(R.string.sms_code), server.smsCode("79161234567"))
        screen.click(s(R.string.ok))
        screen.waitFor("Картофель")
        screens.last().get().onBackPressedDispatcher.onBackPressed()
        assertEquals(false, screen.texts().any { it.contains(s(R.string.sms_code)) })
        assertTrue(screens.last().get().isFinishing)
    }

    @Test
    fun updateScreenAndProfileShowTheFailedLoad() {
        // a seller the server does not know: its full load fails
        DatabaseParams.RegisterNewDatabase("closed")
        app.getSharedPreferences("Global", Context.MODE_PRIVATE).edit().putString("CurrentDatabaseName", "closed").commit()
        Controller.startUpdateDatabase("closed")
        val first = finished("FullLoad_closed")
        assertEquals(WorkInfo.State.FAILED, first.state)
        start("ProfilePage").waitFor("Продавец не найден")
        val screen = start("ProfilePage/DatabaseUpdate")
        screen.waitFor("Продавец не найден")
        screen.click(s(R.string.repeat))
        val end = System.currentTimeMillis() + 20_000
        while (finished("FullLoad_closed").id == first.id && System.currentTimeMillis() < end) screen.idle(100)
        assertEquals(WorkInfo.State.FAILED, finished("FullLoad_closed").state)
        screen.waitFor("Продавец не найден")
    }

    /**
     * The profile's row shows the load the stand-in holds (while a file "hold" is there) as it runs, and the date after it,
     * also after a second tap on «Профиль» (the page opened again as a new navigation entry).
     */
    @Test
    fun profileShowsTheRunningLoad() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)  // the photos that follow the load
        val screen = start("CatalogPage")
        connect(screen)
        screen.click(s(R.string.page_profile))
        // frames only as the looper's clock is moved: else the row's endless spinner moves the clock with every
        // frame and one idle lasts until the load is over
        ShadowChoreographer.setPaused(true)
        val hold = File(server.state, "hold").apply { createNewFile() }
        screen.click(s(R.string.last_load_date))
        val end = System.currentTimeMillis() + 20_000
        while (!screen.showsProgress() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(screen.texts().toString(), screen.showsProgress())
        screen.click(s(R.string.page_profile), 1)  // (0: the page's title)
        assertTrue(screen.texts().toString(), screen.showsProgress())
        hold.delete()
        assertEquals(WorkInfo.State.SUCCEEDED, finished("FullLoad_ovoshchi").state)
        screen.waitFor(s(R.string.last_load_date))
    }

    @Test
    fun bottomBarShowsAndMarksItsPageAfterARestart() {
        connect(start("CatalogPage"))
        val screen = restart()
        screen.waitFor(s(R.string.page_profile))
        assertTrue(screen.isSelected(s(R.string.page_main)))
        screen.click(s(R.string.page_profile))
        assertTrue(screen.isSelected(s(R.string.page_profile)))
        assertEquals(false, screen.isSelected(s(R.string.page_main)))
    }

    @Test
    fun firstStartAsksForThePhoneOrLater() {
        val prefs = app.getSharedPreferences("Global", Context.MODE_PRIVATE)
        prefs.edit().remove("LoginPostponed").commit()
        val screen = start(null)
        screen.waitFor(s(R.string.login_prompt))
        screen.click(s(R.string.later))
        screen.waitFor(s(R.string.select_seller))
        assertTrue(prefs.getBoolean("LoginPostponed", false))
    }

    @Test
    fun sellerLoadedBeforeTodayIsUpdatedAtTheStart() {
        connect(start("CatalogPage"))
        val loaded = finished("FullLoad_ovoshchi").id
        DatabaseParams.allDatabasePreferences.single().Preferences.edit().putLong("LastLoadDate", System.currentTimeMillis() - 86_400_000L * 2).commit()
        val screen = restart()
        screen.waitFor(s(R.string.loading_data))
        val end = System.currentTimeMillis() + 20_000
        while (finished("FullLoad_ovoshchi").id == loaded && System.currentTimeMillis() < end) screen.idle(100)
        assertEquals(WorkInfo.State.SUCCEEDED, finished("FullLoad_ovoshchi").state)
        // the update screen closes itself: the main page's goods
        screen.waitFor("Картофель")
    }

    @Test
    fun sellerIsAddedByItsQrCode() {
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
        val screen = start(null)
        screen.click(s(R.string.select_seller))
        screen.waitFor("Овощи и фрукты")
        screen.click(s(R.string.scan_qr))
        val activity = screens.last().get()
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals("ru.drarilix.CameraActivity.SCAN_BARCODE", camera.intent.action)
        shadowOf(activity).receiveResult(camera.intent, android.app.Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "ovoshchi"))
        screen.waitFor("ovoshchi")
        screen.click(s(R.string.ok))
        // the seller's card, which connects it
        screen.idle(1000)
        screen.click(s(R.string.select_seller))
        assertEquals(WorkInfo.State.SUCCEEDED, finished("FullLoad_ovoshchi").state)
    }

    @Test
    fun mainPageGoodOpensItsCardAndTheKeyboardSearches() {
        val screen = searchedWithTheKeyboard("апельс")
        screen.waitFor("Апельсины")
        assertEquals(false, screen.texts().any { it.contains("Картофель") })
        screen.click("Апельсины")
        screen.waitFor(app.getString(R.string.country_value, "Египет"))
        // back on the main page, the text deleted with the keyboard: all goods again
        screens.last().get().onBackPressedDispatcher.onBackPressed()
        screen.type("апельс", "")
        screen.waitFor("Картофель")
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun goodsPhotoShowsInTheGridAndTheCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        BitmapManager.cache.evictAll()
        val screen = searchedWithTheKeyboard("ябл")
        // the pictures of Яблоки decoded from the downloaded photo, one a size (the placeholder is no bitmap)
        fun photosShown(count: Int) {
            val shown = { BitmapManager.cache.snapshot().count { it.key.contains("T3.png") && it.value.get() != null } }
            val end = System.currentTimeMillis() + 20_000
            while (shown() < count && System.currentTimeMillis() < end) screen.idle(100)
            assertTrue(shown() >= count)
        }
        screen.waitFor("Яблоки")
        photosShown(1)
        screen.click("Яблоки")
        screen.waitFor("Яблоки зимних сортов.")
        photosShown(2)
    }

    /** A finger on the card's photo (its name "ТоварыПросмотр/T3.png" holds a "/") opens the gallery at it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun cardPhotoOpensTheGalleryAtThatPhoto() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val screen = searchedWithTheKeyboard("ябл")
        screen.waitFor("Яблоки")
        screen.click("Яблоки")
        repeat(200) { if (screen.texts().none { it == "Яблоки" }) screen.idle(100) }  // the card's photo, described by the good's name
        screen.click("Яблоки")
        // the gallery's picture, described by its photo's name
        screen.waitFor("ТоварыПросмотр/T3.png")
    }
}
