package ru.belrorex.dbwidgets

import android.view.View
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.belrorex.documents.addTea55
import ru.belrorex.documents.openShop55
import ru.pelsatro.documents.bindScannerStub
import ru.pelsatro.documents.openFromMainForm
import ru.pelsatro.documents.tapOnScreen

/** The 5.5 good card (Товары › a good), opened from the main form's goods list: it shows both units of the good and
 *  its two messages. */
@RunWith(AppTestRunner::class)
class GoodActivity55Test {
    @Test
    fun aGoodTappedInTheGoodsListOpensItsCardWithBothUnitsAndItsMessages() {
        val db = openShop55("good55")
        Globals.CurrentDatabase.setLastLoadDate(java.util.Date())
        addTea55(db, "4600000000017")
        db.execSQL("INSERT INTO Units(ID,Good,DESCR,Type,Coef,Weight,BarCode,Code) VALUES('U2','G1','box',4,12,6,'4600000000024','')")
        db.execSQL("INSERT INTO Messages(ID,TableID,ObjectID,Body,Status,Author) VALUES('M1',4,'G1','New price',2,'Office'),('M2',4,'G1','Sold out soon',3,'Office')")
        bindScannerStub()

        // the launcher hands the 5.5 database to the 5.5 form; its Товары button is among the reference items
        val goods = openFromMainForm(GoodsActivity::class.java, gridId = R.id.gridRefItems)
        tapOnScreen(goods, goods.findViewById<RecyclerView>(R.id.listGoods).findViewHolderForAdapterPosition(0)!!.itemView)
        val intent = shadowOf(goods).nextStartedActivity
        assertEquals(GoodActivity::class.java.name, intent.component!!.className)
        val card = Robolectric.buildActivity(GoodActivity::class.java, intent).setup().get()

        // the full name and country rows, then one block per unit, in the units' order
        val table = card.findViewById<TableLayout>(R.id.tableGoodInfo)
        assertEquals(4, table.childCount)
        val units = (2..3).map { table.getChildAt(it) }
        assertEquals(listOf("pc", "box").map { card.getString(R.string.labelUnit) + " " + it },
            units.map { it.findViewById<TextView>(R.id.textUnitDescr).text.toString() })
        assertEquals(listOf("1", "12"), units.map { it.findViewById<TextView>(R.id.textCoef).text.toString() })
        assertEquals(listOf("4600000000017", "4600000000024"), units.map { it.findViewById<TextView>(R.id.textBarcode).text.toString() })

        // both messages, under their header
        val messages = card.findViewById<LinearLayout>(R.id.layoutMessages)
        val texts = (0 until messages.childCount).mapNotNull { messages.getChildAt(it).findViewById<TextView>(R.id.textMessage)?.text?.toString() }
        assertEquals(setOf("New price", "Sold out soon"), texts.toSet())
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.textMessagesHeader).visibility)
    }
}
