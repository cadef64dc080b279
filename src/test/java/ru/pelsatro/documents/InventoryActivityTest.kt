package ru.pelsatro.documents

import android.app.Activity
import android.content.Intent
import android.database.DatabaseUtils
import android.os.Looper
import android.widget.GridView
import android.widget.TabHost
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implements
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.Storage
import ru.pelsatro.app.DrariLixMenuItem

/** 5.4: a new inventory, started from the main form, gets a counted row from the row editor and is saved once on closing. */
@RunWith(AppTestRunner::class)
@Config(shadows = [InventoryActivityTest.RealTabHost::class, InventoryActivityTest.RealTabSpec::class])
class InventoryActivityTest {
    /** Robolectric's TabHost shadow adds no tab indicators; the screen sizes them, so the real TabHost runs. */
    @Implements(TabHost::class)
    class RealTabHost : org.robolectric.shadows.ShadowViewGroup()
    @Implements(TabHost.TabSpec::class)
    class RealTabSpec

    @Test
    fun aNewInventoryIsSavedWithItsCountedRow() {
        val db = openShop54("inv")
        db.execSQL("INSERT INTO Storages(ID,DESCR) VALUES('S1','Store')")
        addTea54(db)
        bindScannerService()
        // The main form (of the 5.4 database) starts the new inventory from its inventory button
        val form = Robolectric.buildActivity(ru.pelsatro.app.MainForm::class.java).setup().get()
        val grid = form.findViewById<GridView>(R.id.gridDocItems)
        val inventory = (0 until grid.adapter.count).first { (grid.adapter.getItem(it) as DrariLixMenuItem).intent?.component?.className == InventoryActivity::class.java.name }
        grid.performItemClick(grid.adapter.getView(inventory, null, grid), inventory, 0)
        val activity = Robolectric.buildActivity(InventoryActivity::class.java, shadowOf(form).nextStartedActivity).setup().get()
        activity.Doc.Storage = Storage.load("S1", activity.contextDrariLix)
        shadowOf(Looper.getMainLooper()).idle()
        // A tap on the goods list's first row (the row views need the goods tab laid out).
        (activity.GoodsView.adapter as ru.drarilix.multiversion.documents.GoodsTableAdapter).onRowClick(0)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("COUNT", 4.0).putExtra("UNIT_ID", "U1").putExtra("BASE_PRICE", 2.5).putExtra("REQUISITES", ""))
        // the first page's totals stand beside their captions
        assertEquals(listOf("Количество", "Сумма", "Вес"), listOf(R.id.textTotalCount, R.id.textTotalSum, R.id.textTotalWeight).map {
            ((activity.findViewById<android.view.View>(it).parent as android.view.ViewGroup).getChildAt(0) as android.widget.TextView).text.toString() })

        activity.finish()
        confirmSaveDialog()

        // Saved once: the backup copy that each row change writes (ID -1) is gone
        assertEquals(listOf(1L, 1L), listOf("Inventories", "InventoryTables").map { DatabaseUtils.queryNumEntries(db, it) })
        db.rawQuery("SELECT Storage FROM Inventories WHERE ID=?", arrayOf(activity.Doc.Number.toString())).use {
            it.moveToFirst(); assertEquals("S1", it.getString(0).trim()) }
        db.rawQuery("SELECT Good,Count,Price FROM InventoryTables WHERE Doc=?", arrayOf(activity.Doc.Number.toString())).use {
            assertEquals(1, it.count); it.moveToFirst()
            assertEquals("G1", it.getString(0).trim()); assertEquals(4.0, it.getDouble(1), 0.0); assertEquals(2.5, it.getDouble(2), 0.0) }
    }

    /** An inventory saved before the agent lost the inventory right: tapped in the journal (from the main form), its
     *  screen closes at once and goes away without a crash. */
    @Test
    fun anInventoryOpenedWithoutTheRightClosesQuietly() {
        val db = openShop54("invnoright")
        bindScannerService()
        db.execSQL("INSERT INTO Storages(ID,DESCR) VALUES('S1','Store')")
        val ctx = DrariLixContext(Globals.context, Globals.CurrentDatabase, db)
        val doc = InventoryDocument.New(ctx)
        doc.Storage = Storage.load("S1", ctx)
        addTea54(db)
        doc.Table["G1"] = GoodRow(Globals.CurrentDatabase, db, 0).apply { good = Good.load("G1", ctx); count = 1.0 }
        doc.Save(false)
        db.execSQL("INSERT INTO Settings(ID,Value) VALUES('ИспользоватьДокументИнвентаризация','0')")
        val journal = openFromMainForm(JournalActivity::class.java)
        val list = journal.findViewById<RecyclerView>(R.id.listJournal)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // finish() in onCreate goes straight on to onDestroy
        val screen = Robolectric.buildActivity(InventoryActivity::class.java, shadowOf(journal).nextStartedActivity).create()
        assertEquals(true, screen.get().isFinishing)
        screen.destroy()
    }
}
