package ru.pelsatro.dbwidgets

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.widget.TabHost
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import ru.drarilix.AppTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implements
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams

@RunWith(AppTestRunner::class)
@Config(shadows = [ClientActivityTest.RealTabHost::class, ClientActivityTest.RealTabSpec::class])
class ClientActivityTest {
    /** Robolectric's own TabHost shadow adds no tab indicators; the card sizes them, so the real TabHost runs. */
    @Implements(TabHost::class)
    class RealTabHost : org.robolectric.shadows.ShadowViewGroup()
    @Implements(TabHost.TabSpec::class)
    class RealTabSpec

    @Test
    fun clientCardShowsTheClientAndItsMapAndRouteButtonsOpenTheCoordinates() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        Globals.context = app
        DatabaseParams.databasesOpened.clear()
        Globals.CurrentDatabase = DatabaseParams.RegisterNewDatabase("card").apply { OpenDatabase() }
        Globals.CurrentDatabase.Database!!.execSQL("INSERT INTO Clients(ID,DESCR,Address,Phone,Latitude,Longitude,Debt,PriceType,Comment,OfficialName,Gruzopoluch,PaymentReq," +
            "OfficialAddress,INN,KPP,Label,Discount,Firm,OKPO,Form,LongDescr,Picture) VALUES('C1','Corner shop','Main st','111,222',55.75,37.5," +
            "'','','','','','','','','','','','','','','','')")
        // Only Google Maps is installed: the card gets its route button alone.
        val maps = ComponentName("com.google.android.apps.maps", "com.google.android.apps.maps.Maps")
        shadowOf(app.packageManager).addActivityIfNotPresent(maps)
        shadowOf(app.packageManager).addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("google.navigation") })

        val activity = Robolectric.buildActivity(ClientActivity::class.java,
            Intent(app, ClientActivity::class.java).putExtra("ClientId", "C1")).setup().get()
        assertEquals("Main st", activity.findViewById<TextView>(R.id.textAddress).text.toString())
        assertEquals("111\n222", activity.findViewById<TextView>(R.id.textPhones).text.toString())

        activity.findViewById<View>(R.id.buttonShowOnMap).performClick()
        assertEquals("geo:55.75,37.5?q=55.75%2C37.5(Corner%20shop)&z=18",
            shadowOf(activity).nextStartedActivity.data.toString())
        val route = activity.findViewById<ViewGroup>(R.id.viewRoute)
        assertEquals(1, route.childCount)
        route.getChildAt(0).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("google.navigation:q=55.75,37.5", started.data.toString())
        assertEquals("com.google.android.apps.maps", started.`package`)
    }
}
