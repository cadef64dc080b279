package ru.pelsatro.dbwidgets

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams

/** The clients list (job 12) in selection mode, as the report viewer and documents open it: the tapped client goes back. */
@RunWith(AppTestRunner::class)
class ClientsActivityTest {
    @Test
    fun theClientTappedInTheListIsHandedBack() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        Globals.context = app
        DatabaseParams.databasesOpened.clear()
        Globals.CurrentDatabase = DatabaseParams.RegisterNewDatabase("clients").apply { OpenDatabase() }
        Globals.CurrentDatabase.Database!!.execSQL("INSERT INTO Clients(ID,DESCR,Address,Sort,PARENT,IsGroup,Color) VALUES" +
            "('C1','Corner shop','Main st',1,'',0,0),('C2','Kiosk','Side st',2,'',0,0)")
        var picked: String? = null
        val receiver = object : ResultReceiver(Handler(Looper.getMainLooper())) {
            override fun onReceiveResult(code: Int, data: Bundle) { picked = data.getString("ClientId") }
        }
        val intent = Intent(app, ClientsActivity::class.java).setAction("Select").putExtra("ResultReceiver", receiver)
        val activity = Robolectric.buildActivity(ClientsActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.listClients)
        assertEquals(2, list.adapter!!.itemCount)

        val row = list.adapter!!.createViewHolder(list, 0).also { list.adapter!!.bindViewHolder(it, 1) }
        assertEquals("Kiosk", row.itemView.findViewById<TextView>(R.id.textClient).text.toString())
        row.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("C2", picked)
        assertTrue(activity.isFinishing)
    }
}
