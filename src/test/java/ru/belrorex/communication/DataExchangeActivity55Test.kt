package ru.belrorex.communication

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.drarilix.AppTestRunner
import ru.drarilix.communication.Communication
import ru.drarilix.communication.ExchangeServerProcess
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.GoodRow
import ru.belrorex.documents.DocInfoFactory
import ru.belrorex.documents.MovementDocument
import ru.belrorex.documents.addTea55

/** 5.5 edition: full load and update by its own threads; the client's prices of one contract replace the stored ones;
 *  documents are sent by the 5.5 send thread, one document improved and sent. */
@RunWith(AppTestRunner::class)
class DataExchangeActivity55Test {
    private val server = ExchangeServerProcess()

    @After
    fun stop() = server.close()

    private lateinit var db: DatabaseParams

    @Before
    fun database() {
        Globals.context = ApplicationProvider.getApplicationContext()
        DatabaseParams.databasesOpened.clear()
        db = DatabaseParams.RegisterNewDatabase("ex55")
        db.setVersionCode(90)
        db.OpenDatabase()
        db.setServer(Communication.Server().apply { descr = "Офис"; address = "127.0.0.1"; port = server.ports.getValue("tcp") })
        Globals.CurrentDatabase = db
    }

    private fun run(intent: Intent) = Robolectric.buildActivity(DataExchangeActivity::class.java, intent).setup().get()
        .also { it.DataExchangeThread?.getThread()?.join(30000) }

    private fun count(sql: String) = db.Database!!.rawQuery(sql, null).use { it.moveToFirst(); it.getInt(0) }

    @Test
    fun fullLoadThenUpdateFillTheTables() {
        run(Intent("FullLoad"))
        assertEquals(2, count("SELECT COUNT(*) FROM Goods"))
        assertEquals(1, count("SELECT COUNT(*) FROM Clients WHERE ID='C1'"))
        assertEquals(25, count("SELECT SUM(Rest) FROM GoodRests WHERE Good='G1'"))
        run(Intent("Update"))
        assertEquals(30, count("SELECT SUM(Rest) FROM GoodRests WHERE Good='G1'"))
    }

    @Test
    fun clientPricesOfTheContractAreLoaded() {
        db.Database!!.execSQL("INSERT INTO ClientPrices(Client,Contract,Good,Price) VALUES('C1','K1','G9',1)")
        val intent = Intent("LoadClientPrices").putExtra("ClientId", "C1").putExtra("ContractId", "K1")
        run(intent)
        db.Database!!.rawQuery("SELECT Good, Price FROM ClientPrices WHERE Client='C1' AND Contract='K1' ORDER BY Good", null).use {
            val rows = generateSequence { if (it.moveToNext()) it.getString(0) + "=" + it.getDouble(1) else null }.toList()
            assertEquals(listOf("G1=95.5", "G2=310.0"), rows)
        }
    }

    /** A saved 5.5 movement of 3 G1 from S1 to S2 (the 5.5 order and buy refuse every client: their check holds a withheld prefix). */
    private fun movement(): MovementDocument {
        addTea55(db.Database!!)
        db.Database!!.execSQL("INSERT INTO Storages(ID,DESCR) VALUES('S1','Van'),('S2','Store')")
        val ctx = DrariLixContext(Globals.context, db, db.Database)
        val doc = DocInfoFactory().fromClass(db, MovementDocument::class.java)!!.new(ctx) as MovementDocument
        doc.StorageSource = Storage.load("S1", ctx)
        doc.StorageDestination = Storage.load("S2", ctx)
        doc.Table["G1"] = GoodRow(db, db.Database!!, 0).apply { good = Good.load("G1", ctx); count = 3.0; unit = GoodUnit.load(ctx, "G1", "U1") }
        doc.Save(false)
        return doc
    }

    @Test
    fun unsentDocumentsAreSent() {
        val doc = movement()
        run(Intent("SendDocs"))
        assertTrue(server.received("Movement").contains("\r\nG1\t"))
        assertEquals(1, count("SELECT Sent FROM Movements WHERE ID=${doc.Number}"))
    }

    @Test
    fun oneDocumentIsImprovedThenSent() {
        val doc = movement()
        val extras = Intent().putExtra("DocID", doc.Number).putExtra("DocClass", doc.javaClass.name)
        val improve = run(Intent(extras).setAction("ImproveDocument"))
        assertTrue(shadowOf(improve).resultIntent.getStringExtra("DocString")!!.contains("\r\nG1\t"))
        run(Intent(extras).setAction("SendDocument"))
        assertTrue(server.received("Movement").contains("\r\nG1\t"))
        assertEquals(1, count("SELECT Sent FROM Movements WHERE ID=${doc.Number}"))
    }
}
