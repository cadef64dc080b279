package ru.belrorex.documents

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.drarilix.AppTestRunner
import ru.drarilix.multiversion.dbobjects.Storage
import ru.pelsatro.documents.InventoryActivityTest
import ru.pelsatro.documents.bindScannerService
import ru.pelsatro.documents.confirmSaveDialog
import ru.pelsatro.documents.openFromMainForm
import ru.pelsatro.documents.tapGoodsRow

/** Job 9 (5.5): movement, load and unload, each opened from the main form (handed over to the 5.5 form), get a row from the row editor and are saved on closing. */
@RunWith(AppTestRunner::class)
@Config(shadows = [InventoryActivityTest.RealTabHost::class, InventoryActivityTest.RealTabSpec::class])
class MovementActivityTest {
    @Test
    fun movementLoadAndUnloadAreSavedWithTheirRow() {
        val db = openDatabase55("move55")
        db.execSQL("INSERT INTO Storages(ID,DESCR) VALUES('S1','Van'),('S2','Store')")
        db.execSQL("INSERT INTO PriceTypes(ID,DESCR) VALUES('P1','Retail')")
        // van selling with a main storage: the form offers load and unload
        db.execSQL("INSERT INTO Settings(ID,Value) VALUES('РазвознаяТорговля','1'),('ОсновнойСклад','S1')")
        addTea55(db)
        bindScannerService()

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
}
