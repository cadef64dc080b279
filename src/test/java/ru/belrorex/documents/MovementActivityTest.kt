package ru.belrorex.documents

import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.widget.TabHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbwidgets.RequisitesWidget
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.GoodRow
import ru.pelsatro.documents.InventoryActivityTest
import ru.pelsatro.documents.bindScannerService
import ru.pelsatro.documents.confirmSaveDialog
import ru.pelsatro.documents.openFromMainForm
import ru.pelsatro.documents.openJournalRow
import ru.pelsatro.documents.tapGoodsRow

/** 5.5: movement, load and unload, each opened from the main form (handed over to the 5.5 form), get a row from the row editor and are saved on closing. */
@RunWith(AppTestRunner::class)
@Config(shadows = [InventoryActivityTest.RealTabHost::class, InventoryActivityTest.RealTabSpec::class])
class MovementActivityTest {
    /** A 5.5 database with two storages, price type P1 and good G1; van selling with a main storage, so the form offers load and unload. */
    private fun openVanDatabase(name: String): SQLiteDatabase {
        val db = openDatabase55(name)
        db.execSQL("INSERT INTO Storages(ID,DESCR) VALUES('S1','Van'),('S2','Store')")
        db.execSQL("INSERT INTO PriceTypes(ID,DESCR) VALUES('P1','Retail')")
        db.execSQL("INSERT INTO Settings(ID,Value) VALUES('РазвознаяТорговля','1'),('ОсновнойСклад','S1')")
        addTea55(db)
        bindScannerService()
        return db
    }

    @Test
    fun movementLoadAndUnloadAreSavedWithTheirRow() {
        val db = openVanDatabase("move55")

        for ((cls, tables) in listOf(MovementActivity::class.java to ("Movements" to "MovementTables"),
                LoadActivity::class.java to ("Loads" to "LoadTables"), UnloadActivity::class.java to ("Unloads" to "UnloadTables"))) {
            val activity = openFromMainForm(cls)
            activity.Doc.StorageSource = Storage.load("S1", activity.contextDrariLix)
            activity.Doc.StorageDestination = Storage.load("S2", activity.contextDrariLix)
            shadowOf(Looper.getMainLooper()).idle()
            tapGoodsRow(activity, 0)
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putExtra("COUNT", 3.0).putExtra("UNIT_ID", "U1").putExtra("BASE_PRICE", 2.0).putExtra("REQUISITES", ""))

            activity.finish()
            confirmSaveDialog()

            val number = activity.Doc.Number.toString()
            db.rawQuery("SELECT StorageSource,StorageDestination FROM ${tables.first} WHERE ID=?", arrayOf(number)).use {
                it.moveToFirst(); assertEquals("S1", it.getString(0).trim()); assertEquals("S2", it.getString(1).trim()) }
            db.rawQuery("SELECT Good,Count FROM ${tables.second} WHERE Doc=?", arrayOf(number)).use {
                assertEquals(cls.simpleName, 1, it.count); it.moveToFirst()
                assertEquals("G1", it.getString(0).trim()); assertEquals(3.0, it.getDouble(1), 0.0) }
        }
    }

    /** The «Прочее» tab of each of the three lists the requisites of its own header table (Movements 46, Loads 49, Unloads 51). */
    @Test
    fun eachOtherTabListsItsOwnDocumentsRequisites() {
        openVanDatabase("movereqs55").execSQL("INSERT INTO Requisites(ID,DESCR,TableID,FieldID,DataType,Required) " +
            "VALUES('R46','Путевой лист',46,'',1,0),('R49','Пломба',49,'',1,0),('R51','Акт возврата',51,'',1,0)")
        for ((cls, req) in listOf(MovementActivity::class.java to "R46", LoadActivity::class.java to "R49", UnloadActivity::class.java to "R51")) {
            val activity = openFromMainForm(cls)
            activity.findViewById<TabHost>(android.R.id.tabhost).tabWidget.getChildTabViewAt(2).performClick()
            val widget = activity.findViewById<RequisitesWidget>(R.id.viewReq)
            assertEquals(cls.simpleName, listOf(req), (0 until widget.childCount).map { widget.getChildAt(it).tag })
            activity.finish()
        }
    }

    /** A saved movement whose row is on the van storage, opened again, its row edited and saved on closing: the row keeps its storage and the van's stock action. */
    @Test
    fun aSavedMovementSavedAgainKeepsItsRowsStorage() {
        val db = openVanDatabase("moveagain55")
        val ctx = DrariLixContext(Globals.context, Globals.CurrentDatabase, db)
        val saved = DocInfoFactory().fromClass(ctx.dbParams, MovementDocument::class.java)!!.new(ctx) as MovementDocument
        saved.StorageSource = Storage.load("S1", ctx)
        saved.StorageDestination = Storage.load("S2", ctx)
        saved.Table["G1"] = GoodRow(ctx.dbParams, db, 0).apply {
            good = Good.load("G1", ctx); count = 3.0; unit = GoodUnit.load(ctx, "G1", "U1"); storage = Storage.load("S1", ctx) }
        saved.Save(false)
        val number = saved.Number.toString()

        val activity = openJournalRow(openFromMainForm(JournalActivity::class.java), 0, MovementActivity::class.java)
        tapGoodsRow(activity, 0)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("COUNT", 5.0).putExtra("UNIT_ID", "U1").putExtra("BASE_PRICE", 2.0).putExtra("REQUISITES", ""))
        activity.finish()
        confirmSaveDialog()

        db.rawQuery("SELECT Storage,Count FROM MovementTables WHERE Doc=?", arrayOf(number)).use {
            assertEquals(1, it.count); it.moveToFirst()
            assertEquals("S1", it.getString(0).trim()); assertEquals(5.0, it.getDouble(1), 0.0) }
        db.rawQuery("SELECT Count FROM GoodActions WHERE Doc=?", arrayOf("Movements_$number")).use {
            assertEquals(1, it.count); it.moveToFirst(); assertEquals(-5.0, it.getDouble(0), 0.0) }
    }
}
