package ru.pelsatro.documents

import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.widgets.OutlinedComboBoxWidget
import ru.drarilix.multiversion.dbobjects.RequisiteValue
import ru.drarilix.multiversion.dbwidgets.RequisitesWidget
import ru.pelsatro.dbwidgets.ClientActivityTest

/** Job 3 (5.4): in the line editor a row of the buy's goods tab opens, a list requisite offers its values and takes the pick. */
@RunWith(AppTestRunner::class)
@Config(shadows = [ClientActivityTest.RealTabHost::class, ClientActivityTest.RealTabSpec::class])
class OrderItemActivityTest {
    @Test
    fun aListRequisiteOfTheLineEditorTakesThePickedValue() {
        bindScannerStub()
        val db = openShop54("orderitem")
        addTea54(db)
        db.execSQL("INSERT INTO Firms(ID,DESCR) VALUES('F1','Firm')")
        db.execSQL("INSERT INTO Clients(ID,DESCR,Address,Debt,PriceType,Comment,OfficialName,Gruzopoluch,PaymentReq,OfficialAddress," +
            "INN,KPP,Label,Discount,Firm,Phone,OKPO,Form,LongDescr,Picture,PARENT) VALUES('C1','Client','','','','','','','','','','','','','','','','','','','')")
        // a list requisite of the buy's rows (table 17) with two values
        db.execSQL("INSERT INTO Requisites(ID,DESCR,TableID,FieldID,DataType,Required) VALUES('Q','Качество',17,'',0,0)")
        db.execSQL("INSERT INTO ReqValues(ID,Requisite,Link,DESCR) VALUES('1','Q','','Высший'),('2','Q','','Первый')")

        val buy = openFromMainForm(BuyActivity::class.java)
        pickClient(buy)
        tapGoodsRow(buy, 0)
        val editor = Robolectric.buildActivity(OrderItemActivity::class.java, shadowOf(buy).nextStartedActivityForResult.intent).setup().get()
        val combo = editor.findViewById<RequisitesWidget>(R.id.viewReq).findViewWithTag<OutlinedComboBoxWidget>("Q")
        combo.bindingLayout.textEdit.performClick()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        assertEquals(listOf("Высший", "Первый"), (0 until list.adapter.count).map { (list.adapter.getItem(it) as RequisiteValue).descr })
        list.performItemClick(null, 1, 0)
        assertEquals("Первый", combo.bindingLayout.textEdit.text.toString())
    }
}
