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
import android.widget.ListView
import java.io.File
import ru.drarilix.communication.Communication
import ru.drarilix.communication.ExchangeServerProcess
import ru.drarilix.print.waitFor
import ru.pelsatro.communication.DataExchangeActivity
import ru.pelsatro.documents.openFromMainForm
import ru.pelsatro.documents.pickInExchangeMenu
import ru.pelsatro.documents.openShop54
import org.robolectric.shadows.ShadowDialog

/** The clients list in selection mode, as the report viewer and documents open it: the tapped client goes back. */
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

    /** Клиенты on the main form right after a full load from the exchange stand-in (the form's data exchange menu): the
     *  filter's segment picker takes «Пекарни», the segment that holds a client, and the list shows that client alone. */
    @Test
    fun aSegmentWithClientsFiltersTheListRightAfterAFullLoad() {
        ExchangeServerProcess().use { server ->
            File(server.data, "answers/FullLoad/ClientSegments.txt").writeText("S1\t1\tПекарни\t\nS2\t2\tАптеки\t\n")
            File(server.data, "answers/FullLoad/ClientSegmentAssign.txt").writeText("C1\tS1\n")
            openShop54("segments")
            Globals.CurrentDatabase.setServer(Communication.Server().apply { descr = "Офис"; address = "127.0.0.1"; port = server.ports.getValue("tcp") })
            val submenu = pickInExchangeMenu(R.string.fullLoad).second
            val exchange = Robolectric.buildActivity(DataExchangeActivity::class.java, shadowOf(submenu).nextStartedActivity).setup().get()
            waitFor { true.takeIf { exchange.DataExchangeThread == null } }

            val clients = openFromMainForm(ClientsActivity::class.java, gridId = R.id.gridRefItems)
            clients.findViewById<ClientSegmentWidget>(R.id.filter).bindingLayout.textEdit.performClick()
            val picker = Robolectric.buildActivity(GoodGroupsActivity::class.java, shadowOf(clients).nextStartedActivity).setup().get()
            val groups = picker.findViewById<ListView>(R.id.layoutMain)
            groups.measure(0, 0); groups.layout(0, 0, 480, 800)
            (0 until groups.childCount).map { groups.getChildAt(it).findViewById<TextView>(R.id.textHeader) }.first { it.text.toString() == "Пекарни" }.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val list = clients.findViewById<RecyclerView>(R.id.listClients)
            assertEquals(listOf("C1"), (0 until list.adapter!!.itemCount).map { (list.adapter as ClientsActivity.ClientsAdapter).getItem(it)!!.id })
        }
    }

    /** Клиенты from the main form: a long press on a row, then «Открыть» in the menu it shows, opens that client's card. */
    @Test
    fun theOpenOfARowsContextMenuOpensThatClient() {
        openShop54("clientsmenu").execSQL("INSERT INTO Clients(ID,DESCR,Address,Sort,PARENT,IsGroup,Color) VALUES" +
            "('C1','Corner shop','Main st',1,'',0,0),('C2','Kiosk','Side st',2,'',0,0)")
        val clients = openFromMainForm(ClientsActivity::class.java, gridId = R.id.gridRefItems)
        val list = clients.findViewById<RecyclerView>(R.id.listClients)
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performLongClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).listView.performItemClick(null, 0, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("C2", shadowOf(clients).nextStartedActivity?.getStringExtra("ClientId"))
    }
}
