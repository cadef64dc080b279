package ru.pelsatro.documents

import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.widgets.OutlinedComboBoxWidget
import ru.drarilix.common.widgets.OutlinedTextWidget
import ru.drarilix.multiversion.dbobjects.RequisiteValue
import ru.drarilix.multiversion.dbwidgets.RequisitesWidget
import ru.pelsatro.dbwidgets.ClientActivityTest

/** The 5.4 line editor a row of the buy's goods tab opens (main form › Покупка › Товары › a row tapped). */
@RunWith(AppTestRunner::class)
@Config(shadows = [ClientActivityTest.RealTabHost::class, ClientActivityTest.RealTabSpec::class])
class OrderItemActivityTest {
    @Test
    fun theKeypadComputesTheCount() {
        val editor = openLineEditor(openBuy("keypad"))
        // a tap on the count field, then 12 × 3 and the enter key on the keypad under it
        val count = editor.findViewById<OutlinedTextWidget>(R.id.EditCount)
        tapOnScreen(editor, count.bindingLayout.textEdit)
        // Robolectric's activity reports as focused only what it is told: the view the tap focused
        shadowOf(editor).setCurrentFocus(editor.window.decorView.findFocus())
        for (key in listOf(R.id.key1, R.id.key2, R.id.keyCalc, R.id.keyMul, R.id.key3, R.id.keyEnter))
            tapOnScreen(editor, editor.findViewById(key))
        assertEquals("36", editor.findViewById<OutlinedTextWidget>(R.id.EditCount).text)
        editor.finish()
        assertEquals(36.0, shadowOf(editor).resultIntent.getDoubleExtra("Count", 0.0), 0.0)
    }

    @Test
    fun aListRequisiteOfTheLineEditorTakesThePickedValue() {
        // a list requisite of the buy's rows (table 17) with two values
        val editor = openLineEditor(openBuy("orderitem") { db ->
            db.execSQL("INSERT INTO Requisites(ID,DESCR,TableID,FieldID,DataType,Required) VALUES('Q','Качество',17,'',0,0)")
            db.execSQL("INSERT INTO ReqValues(ID,Requisite,Link,DESCR) VALUES('1','Q','','Высший'),('2','Q','','Первый')")
        })
        val combo = editor.findViewById<RequisitesWidget>(R.id.viewReq).findViewWithTag<OutlinedComboBoxWidget>("Q")
        combo.bindingLayout.textEdit.performClick()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        assertEquals(listOf("Высший", "Первый"), (0 until list.adapter.count).map { (list.adapter.getItem(it) as RequisiteValue).descr })
        list.performItemClick(null, 1, 0)
        assertEquals("Первый", combo.bindingLayout.textEdit.text.toString())
    }
}
