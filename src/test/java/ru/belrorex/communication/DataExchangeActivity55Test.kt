package ru.belrorex.communication

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import ru.drarilix.AppTestRunner
import ru.drarilix.communication.Communication
import ru.drarilix.communication.ExchangeServerProcess
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams

/** Job 3, 5.5 edition: full load and update by its own threads; the client's prices of one contract replace the stored ones. */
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
}
