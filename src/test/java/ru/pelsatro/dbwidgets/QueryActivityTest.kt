package ru.pelsatro.dbwidgets

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.widget.ListView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams

@RunWith(RobolectricTestRunner::class)
class QueryActivityTest {
    @Test
    fun pickedRowOfTheQueryIsHandedBackAndTheFilterNarrowsTheList() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        Globals.context = app
        DatabaseParams.databasesOpened.clear()
        Globals.CurrentDatabase = DatabaseParams.RegisterNewDatabase("query").apply { OpenDatabase() }
        Globals.CurrentDatabase.Database!!.execSQL("INSERT INTO Clients(ID,Sort,DESCR,Address) VALUES('C8',1,'First shop','Near st'),('C9',2,'Second shop','Far st')")
        var picked: String? = null
        val receiver = object : ResultReceiver(Handler(Looper.getMainLooper())) {
            override fun onReceiveResult(code: Int, data: Bundle) { picked = data.getString("ObjectId") }
        }
        val intent = Intent(app, QueryActivity::class.java).setAction("Select").putExtra("ResultReceiver", receiver)
            .putExtra("Query", "SELECT ID AS Id, DESCR AS Descr, Address AS Info FROM Clients ORDER BY Sort")
        val activity = Robolectric.buildActivity(QueryActivity::class.java, intent).setup().get()
        val list = activity.findViewById<ListView>(R.id.listObjects)
        assertEquals(2, list.adapter.count)

        activity.onNewIntent(Intent(Intent.ACTION_SEARCH).putExtra("query", "far"))
        assertEquals(1, list.adapter.count)
        shadowOf(list).performItemClick(0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("C9", picked)
        assertTrue(activity.isFinishing)
    }
}
