package ru.pelsatro.documents

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.datepicker.MaterialDatePicker
import java.util.Calendar
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.print.TcpPrinterStandIn
import ru.drarilix.print.useTcpPrinter
import ru.pelsatro.dbwidgets.DateWidget
import ru.pelsatro.documents.saleorder.OrderDocument
import ru.pelsatro.documents.saleorder.OrderDocumentParcelable

/** The 5.4 journal: the day picked narrows it, its register is printed, a document is deleted from the row menu. */
@RunWith(AppTestRunner::class)
class JournalActivityTest {
    /** The journal over two orders of 5 each, Corner shop's of today and Kiosk's of yesterday, with yesterday picked in its date field. */
    private fun journalOfYesterday(name: String): Pair<JournalActivity, android.database.sqlite.SQLiteDatabase> {
        Globals.context = ApplicationProvider.getApplicationContext()
        DatabaseParams.databasesOpened.clear()
        val p = DatabaseParams.RegisterNewDatabase(name).apply { version = "5.4"; OpenDatabase() }
        Globals.CurrentDatabase = p
        val db = p.Database!!
        db.execSQL("INSERT INTO Firms(ID,DESCR) VALUES('F1','Firm')")
        db.execSQL("INSERT INTO Clients(ID,DESCR) VALUES('C1','Corner shop'),('C2','Kiosk')")
        db.execSQL("INSERT INTO Goods(ID,DESCR,FullName,GTD,Country,Picture,LongDescr,PARENT) VALUES('G1','Good','Good','','','','','')")
        val ctx = DrariLixContext(Globals.context, p, db)
        for (client in listOf("C1", "C2")) {
            val doc = DocInfoFactory().fromClass(p, OrderDocumentParcelable::class.java)!!.new(ctx) as OrderDocument
            doc.client = Client.load(client, ctx)
            doc.table["G1"] = GoodRow(p, db, 0).apply { good = Good.load("G1", ctx); count = 1.0; price = 5.0 }
            doc.Save(false)
        }
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1); set(Calendar.HOUR_OF_DAY, 12) }.time
        db.execSQL("UPDATE Orders SET Date=? WHERE Client='C2'", arrayOf(yesterday.time))

        val journal = openFromMainForm(JournalActivity::class.java)
        assertEquals(2, journal.findViewById<RecyclerView>(R.id.listJournal).adapter!!.itemCount)

        // the agent picks yesterday in the date field
        val date = journal.findViewById<DateWidget>(R.id.widgetDate)
        date.set(yesterday)
        date.bindingLayout.textEdit.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (journal.supportFragmentManager.findFragmentByTag("Date") as MaterialDatePicker<*>).requireDialog()
            .findViewById<View>(R.id.confirm_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return journal to db
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theDayPickedNarrowsTheJournalItsRegisterIsPrintedAndADeletedDocumentLeavesIt() {
        val (journal, db) = journalOfYesterday("journal54")
        val list = journal.findViewById<RecyclerView>(R.id.listJournal)
        assertEquals(listOf("Kiosk"), (list.adapter as DocumentsAdapter).items.map { it.client })

        // the register of documents goes to the printer set in the settings
        TcpPrinterStandIn().use { tcp ->
            useTcpPrinter(journal, tcp.port)
            shadowOf(journal).clickMenuItem(R.id.print)
            (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 0, 0)
            assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), tcp.job(1).copyOf(4))
        }

        // the row's context menu deletes the document once the agent confirms
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.getChildAt(0).performLongClick()
        journal.onContextItemSelected(RoboMenuItem(R.id.delete))
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        db.rawQuery("SELECT COUNT(*) FROM Orders WHERE Client='C2'", null).use { it.moveToFirst(); assertEquals(0, it.getInt(0)) }
        assertEquals(0, list.adapter!!.itemCount)
    }

    /** The totals line under the journal counts the documents of the day picked, as the list does. */
    @Test
    fun theTotalsOfTheDayPickedCountOnlyThatDaysDocuments() {
        val (journal, _) = journalOfYesterday("journaltotals")
        val ctx = journal.contextDrariLix
        assertEquals(journal.getString(R.string.labelTotalSum) + " " + Log.formatSum(ctx.locale, ctx.currency, 5.0, true, true),
            journal.findViewById<TextView>(R.id.textTotals).text.toString()
                .substringBefore(", " + journal.getString(R.string.labelTotalWeight)))
    }
}
