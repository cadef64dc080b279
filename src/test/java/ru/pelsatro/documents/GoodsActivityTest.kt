package ru.pelsatro.documents

import android.app.SearchManager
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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.pelsatro.app.ReportViewer
import ru.pelsatro.dbwidgets.GoodActivity
import ru.pelsatro.dbwidgets.GoodGroupsActivity
import ru.pelsatro.dbwidgets.GoodGroupsView
import ru.pelsatro.dbwidgets.GoodGroupWidget

/** Goods list, good card and good-group picker. */
@RunWith(AppTestRunner::class)
class GoodsActivityTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun database() {
        bindScannerStub()
        val db = openShop54("goods54")
        db.execSQL("INSERT INTO GoodGroups(ID,DESCR,PARENT,HasItems,Sort) VALUES('GA','Drinks','',1,1),('GB','Food','',1,2)")
        db.execSQL("INSERT INTO Goods(ID,DESCR,FullName,GTD,Country,Picture,LongDescr,Extra,CountryCode,Parent,Sort,Rest) VALUES" +
            "('G1','Juice','Apple juice 1 l','','','','','juice','','GA',1,5),('G2','Bread','Rye bread','','','','','bread','','GB',2,7)")
        db.execSQL("INSERT INTO Units(ID,Good,DESCR,Type,Coef,Weight,BarCode) VALUES('U1','G1','pc',0,1,1,''),('U2','G2','pc',0,1,0.5,'')")
    }

    @Test
    fun theSearchNarrowsTheGoodsAndAGoodOpensItsCard() {
        val goods = Robolectric.buildActivity(GoodsActivity::class.java).create().start().postCreate(null).resume().get()
        val list = goods.findViewById<RecyclerView>(R.id.listGoods)
        assertEquals(2, list.adapter!!.itemCount)

        goods.onNewIntent(Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "bread"))
        val adapter = list.adapter as GoodsAdapter
        assertEquals(1, adapter.itemCount)
        assertEquals("G2", adapter.getItem(0)!!.good.Id)

        // a tap on the row opens the good's card
        adapter.onRowClick(0)
        val card = Robolectric.buildActivity(GoodActivity::class.java, shadowOf(goods).nextStartedActivity).setup().get()
        assertEquals("Rye bread", card.findViewById<TextView>(R.id.textFullName).text.toString())
        assertEquals("0.5 " + app.getString(R.string.kilogramShort), card.findViewById<TextView>(R.id.textWeight).text.toString())
    }

    @Test
    fun theGroupPickerHandsBackTheGroupTapped() {
        var picked: String? = null
        val receiver = object : ResultReceiver(Handler(Looper.getMainLooper())) {
            override fun onReceiveResult(code: Int, data: Bundle) { picked = data.getString("GroupId") }
        }
        // the intent the goods filter field (GoodGroupWidget) sends
        val intent = Intent(app, GoodGroupsActivity::class.java).putExtra("ResultReceiver", receiver)
            .putExtra("SpecialItems", arrayOf(app.getString(R.string.showAll))).putExtra("TableName", "GoodGroups")
            .putExtra("GroupId", "").putExtra("SearchString", "")
        val picker = Robolectric.buildActivity(GoodGroupsActivity::class.java, intent).setup().get()
        val groups = picker.findViewById<GoodGroupsView>(R.id.layoutMain)
        val headers = (0 until groups.adapter.count).map { groups.adapter.getView(it, null, groups).findViewById<TextView>(R.id.textHeader) }
        assertEquals(listOf(app.getString(R.string.showAll), "Drinks", "Food"), headers.map { it.text.toString() })
        headers[2].performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("GB", picked)
        assertTrue(picker.isFinishing)
    }

    /** The goods of a report (in multiselect): a report that asks for goods, picked in the main form's reports,
     *  opens the goods list to tick them; the good ticked on its row on screen goes, with OK, into the report's request. */
    @Test
    fun aGoodTickedOnTheListGoesIntoTheReportRequest() {
        Globals.CurrentDatabase.Database!!.execSQL("INSERT INTO Reports(ID,DESCR,PERIODR,UseClient,UseContract,UseGood) VALUES('R1','Sales',0,0,0,1)")
        val viewer = pickFirstReportInMainForm()
        val goods = Robolectric.buildActivity(GoodsActivity::class.java, shadowOf(viewer).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        tapOnScreen(goods, goods.findViewById<RecyclerView>(R.id.listGoods).findViewHolderForAdapterPosition(0)!!.itemView)
        tapOnScreen(goods, goods.findViewById(R.id.buttonOK))
        assertEquals(listOf("G1"), shadowOf(viewer).nextStartedActivityForResult.intent.getStringArrayExtra("GoodIds")!!.toList())
    }

    /** A search left on the goods list is offered again when it opens next; the group then picked in its filter field's
     *  picker («Drinks») is the one the list shows. */
    @Test
    fun theGroupPickedInTheFilterIsShownWhileASavedSearchIsOffered() {
        val first = openFromMainForm(GoodsActivity::class.java, gridId = R.id.gridRefItems)
        first.onNewIntent(Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "bread"))
        first.finish()
        val goods = openFromMainForm(GoodsActivity::class.java, gridId = R.id.gridRefItems)
        goods.findViewById<GoodGroupWidget>(R.id.widgetFilter).bindingLayout.textEdit.performClick()
        val picker = Robolectric.buildActivity(GoodGroupsActivity::class.java, shadowOf(goods).nextStartedActivity).setup().get()
        val groups = picker.findViewById<GoodGroupsView>(R.id.layoutMain)
        (0 until groups.adapter.count).map { groups.adapter.getView(it, null, groups).findViewById<TextView>(R.id.textHeader) }
            .first { it.text.toString() == "Drinks" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val adapter = goods.findViewById<RecyclerView>(R.id.listGoods).adapter as GoodsAdapter
        assertEquals(listOf("G1"), (0 until adapter.itemCount).map { adapter.getItem(it)!!.good.Id })
    }
}
