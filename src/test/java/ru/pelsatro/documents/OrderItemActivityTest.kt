package ru.pelsatro.documents

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.widgets.OutlinedTextWidget
import ru.pelsatro.dbwidgets.ClientActivityTest

/** The 5.4 line editor a buy's goods row opens: its decimal keypad computes the count. */
@RunWith(AppTestRunner::class)
@Config(shadows = [ClientActivityTest.RealTabHost::class, ClientActivityTest.RealTabSpec::class])
class OrderItemActivityTest {
    @Test
    fun theKeypadComputesTheCount() {
        bindScannerStub()
        val db = openShop54("keypad")
        addTea54(db)
        val buy = openFromMainForm(BuyActivity::class.java)
        tapGoodsRow(buy, 0)
        val request = shadowOf(buy).nextStartedActivityForResult
        val editor = Robolectric.buildActivity(OrderItemActivity::class.java, request.intent).setup().get()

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
}
