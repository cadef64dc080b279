package ru.belrorex.documents

import android.content.DialogInterface
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.print.TcpPrinterStandIn
import ru.drarilix.print.useTcpPrinter
import ru.pelsatro.documents.DocumentsAdapter
import ru.pelsatro.documents.openFromMainForm
import ru.belrorex.documents.saleorder.OrderDocument
import ru.belrorex.documents.saleorder.OrderDocumentParcelable

/** The 5.5 journal lists saved documents under their clients, filters them, deletes one and prints its register. */
@RunWith(AppTestRunner::class)
class JournalActivityTest {
    private fun database(name: String): DrariLixContext {
        Globals.context = ApplicationProvider.getApplicationContext()
        DatabaseParams.databasesOpened.clear()
        val p = DatabaseParams.RegisterNewDatabase(name).apply { setVersionCode(30); OpenDatabase() }
        Globals.CurrentDatabase = p
        val db = p.Database!!
        db.execSQL("INSERT INTO Clients(ID,DESCR) VALUES('C1','Corner shop'),('C2','Kiosk')")
        db.execSQL("INSERT INTO Goods(ID,DESCR,FullName,GTD,Country,Picture,LongDescr,Extra,CountryCode) VALUES('G1','Good','Good','','','','','','')")
        return DrariLixContext(Globals.context, p, db)
    }

    private fun saveOrder(ctx: DrariLixContext, client: String) {
        val doc = DocInfoFactory().fromClass(ctx.dbParams, OrderDocumentParcelable::class.java)!!.new(ctx) as OrderDocument
        doc.client = Client.load(client, ctx)
        doc.table["G1"] = GoodRow(ctx.dbParams, ctx.db, 0).apply { good = Good.load("G1", ctx); count = 2.0; price = 10.0 }
        doc.Save(false)
    }

    private fun clients(journal: JournalActivity) =
        (journal.findViewById<RecyclerView>(R.id.listJournal).adapter as DocumentsAdapter).items.map { it.client }

    @Test
    fun theJournalListsASavedOrder() {
        saveOrder(database("journal55"), "C1")
        val journal = Robolectric.buildActivity(JournalActivity::class.java).setup().get()
        val items = (journal.findViewById<RecyclerView>(R.id.listJournal).adapter as DocumentsAdapter).items
        assertEquals(listOf("Corner shop"), items.map { it.client })
        assertEquals(OrderDocument::class.java, items[0].docInfo.DocClass)
    }

    @Test
    fun aTaskReportWhoseTaskIsGoneIsListedWithTheDocumentsAfterIt() {
        val ctx = database("journalTaskGone55")
        // a report of yesterday on task T1, which the tasks table no longer holds
        ctx.db.execSQL("INSERT INTO TaskReports(ID,Date,Task,Client,Status,Report,Sent,BackgroundSend,SentMessage,UniqueId) " +
            "VALUES(1,?,'T1','C2',1,'Done',0,0,'','00000000-0000-0000-0000-000000000001')", arrayOf(System.currentTimeMillis() - 86_400_000L))
        saveOrder(ctx, "C1")
        val journal = openFromMainForm(JournalActivity::class.java)
        assertEquals(listOf("Kiosk", "Corner shop"), clients(journal))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theFilterNarrowsTheJournalItsRegisterIsPrintedAndADeletedDocumentLeavesIt() {
        val ctx = database("journalFilter55")
        saveOrder(ctx, "C1")
        saveOrder(ctx, "C2")
        val controller = Robolectric.buildActivity(JournalActivity::class.java).setup()
        val journal = controller.get()
        assertEquals(listOf("Corner shop", "Kiosk"), clients(journal))

        // the filter screen, opened from the menu, hands back the client chosen there
        shadowOf(journal).clickMenuItem(R.id.filter)
        val request = shadowOf(journal).nextStartedActivityForResult
        val filter = Robolectric.buildActivity(JournalFilterActivity::class.java, request.intent).setup().get()
        filter.bindingLayout.widgetClient.set(Client.load("C2", ctx))
        filter.finish()
        shadowOf(journal).receiveResult(request.intent, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
        controller.pause().resume()
        assertEquals(listOf("Kiosk"), clients(journal))

        // the register of documents goes to the printer set in the settings
        TcpPrinterStandIn().use { tcp ->
            useTcpPrinter(journal, tcp.port)
            shadowOf(journal).clickMenuItem(R.id.print)
            val forms = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
            forms.listView.performItemClick(null, 0, 0)
            assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), tcp.job(1).copyOf(4))
        }

        // the row's context menu deletes the document once the agent confirms
        val list = journal.findViewById<RecyclerView>(R.id.listJournal)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.getChildAt(0).performLongClick()
        journal.onContextItemSelected(RoboMenuItem(R.id.delete))
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), clients(journal))
        ctx.db.rawQuery("SELECT COUNT(*) FROM Orders WHERE Client='C2'", null).use { it.moveToFirst(); assertEquals(0, it.getInt(0)) }
    }
}
