package ru.belrorex.documents

import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.pelsatro.documents.DocumentsAdapter
import ru.belrorex.documents.saleorder.OrderDocument
import ru.belrorex.documents.saleorder.OrderDocumentParcelable

/** The 5.5 journal lists a document saved through its DocInfo, under its client. */
@RunWith(AppTestRunner::class)
class JournalActivityTest {
    @Test
    fun theJournalListsASavedOrder() {
        Globals.context = ApplicationProvider.getApplicationContext()
        DatabaseParams.databasesOpened.clear()
        val p = DatabaseParams.RegisterNewDatabase("journal55").apply { setVersionCode(30); OpenDatabase() }
        Globals.CurrentDatabase = p
        val db = p.Database!!
        db.execSQL("INSERT INTO Clients(ID,DESCR) VALUES('C1','Corner shop')")
        db.execSQL("INSERT INTO Goods(ID,DESCR,FullName,GTD,Country,Picture,LongDescr,Extra,CountryCode) VALUES('G1','Good','Good','','','','','','')")
        val ctx = DrariLixContext(Globals.context, p, db)
        val doc = DocInfoFactory().fromClass(p, OrderDocumentParcelable::class.java)!!.new(ctx) as OrderDocument
        doc.client = Client.load("C1", ctx)
        doc.table["G1"] = GoodRow(p, db, 0).apply { good = Good.load("G1", ctx); count = 2.0; price = 10.0 }
        doc.Save(false)

        val journal = Robolectric.buildActivity(JournalActivity::class.java).setup().get()
        val items = (journal.findViewById<RecyclerView>(R.id.listJournal).adapter as DocumentsAdapter).items
        assertEquals(listOf("Corner shop"), items.map { it.client })
        assertEquals(OrderDocument::class.java, items[0].docInfo.DocClass)
    }
}
