package ru.pelsatro.documents.orderitem

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.barcode.Barcode
import ru.drarilix.multiversion.barcode.BarcodeSource
import ru.drarilix.multiversion.barcode.ExternalBarcodeSource
import ru.drarilix.multiversion.database.DatabaseParams
import ru.pelsatro.documents.orderitem.OrderItemActivityCompose.Companion.NumberError
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OrderItemActivityComposeTest {
    private lateinit var controller: org.robolectric.android.controller.ActivityController<OrderItemActivityCompose>

    private fun open(vararg extras: Pair<String, Any>, message: String? = null): OrderItemActivityCompose {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Globals.context = app
        DatabaseParams.databasesOpened.clear()
        Globals.CurrentDatabase = DatabaseParams.RegisterNewDatabase("orderitem").apply { OpenDatabase() }
        Globals.CurrentDatabase.Database!!.execSQL("INSERT INTO Goods(ID,Sort,DESCR) VALUES('G1',1,'Red pen')")
        Globals.CurrentDatabase.Database!!.execSQL("INSERT INTO Units(ID,Good,DESCR,Coef,Type) VALUES('U6','G1','box',6,0)")
        message?.let { Globals.CurrentDatabase.Database!!.execSQL("INSERT INTO Messages(ID,TableID,ObjectID,Body,Author) VALUES('M1',4,'G1',?,'Office')", arrayOf(it)) }
        val intent = Intent(app, OrderItemActivityCompose::class.java).setAction("EditRow").putExtra("GOOD", "G1")
            .putExtra("UNIT_ID", "U6").putExtra("COUNT", 2.0).putExtra("BASE_PRICE", 1.5).putExtra("DISCOUNT_ID", "")
        for ((k, v) in extras) when (v) {
            is Boolean -> intent.putExtra(k, v)
            is Array<*> -> intent.putExtra(k, v.map { it.toString() }.toTypedArray())
        }
        controller = Robolectric.buildActivity(OrderItemActivityCompose::class.java, intent).setup()
        return controller.get()
    }

    // Marked goods: scanned labels join the row and raise its count; a label of another row is refused
    @Test
    fun scannedLabelsJoinTheRowAndLabelsOfOtherRowsAreRefused() {
        val activity = open("USE_SERIES" to true, "OTHER_LABELS" to arrayOf("L9"))
        for (code in listOf("L1", "L2", "L3", "L9", "L1"))
            activity.listenerBarcode.onBarcodeScanned(Barcode(code, null, BarcodeSource.SCANNER))
        val state = activity.state.value
        assertEquals(listOf("L1", "L2", "L3"), state.labels.toList())
        assertEquals(3.0, state.count!!, 0.0)
        assertTrue(state.error!!.contains("L9"))
        activity.finish()
        assertEquals(listOf("L1", "L2", "L3"), shadowOf(activity).resultIntent.getStringArrayExtra("SERIES")!!.toList())
    }

    // Closed, the editor of marked goods takes no more of the scanner's labels
    @Test
    fun aClosedEditorTakesNoMoreScannedLabels() {
        val activity = open("USE_SERIES" to true)
        activity.finish()
        controller.destroy()
        ExternalBarcodeSource.listenerBarcodeExternal.onBarcodeScanned(Barcode("L1", null, BarcodeSource.SCANNER))
        assertEquals(0, activity.state.value.labels.size)
    }

    // The order-line editor opened for a row, a wrong count keeps it open, a count hands the row back
    @Test
    fun rowOpenedFromTheIntentIsEditedAndHandedBack() {
        val activity = open()
        val state = activity.state
        assertEquals("Red pen", state.value.good.Descr)
        assertEquals("2", state.value.strCount)
        assertEquals("9", state.value.strPrice)

        state.value = state.value.copy(strCount = "-1", count = null, errorCount = NumberError("bad"))
        activity.finish()
        assertFalse(activity.isFinishing)
        assertEquals("bad", state.value.error)

        state.value = state.value.copy(strCount = "3", count = 3.0, errorCount = null, error = null)
        activity.finish()
        assertTrue(activity.isFinishing)
        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(3.0, result.getDoubleExtra("COUNT", 0.0), 0.0)
        assertEquals("U6", result.getStringExtra("UNIT_ID"))
        assertEquals(1.5, result.getDoubleExtra("BASE_PRICE", 0.0), 0.0)
        assertFalse(result.getBooleanExtra("REMOVE", true))
    }

    // The good's message is shown once as the row opens, not again while the row is edited
    @Test
    fun goodsMessageIsShownOnceWhileTheRowIsEdited() {
        val activity = open(message = "Sold out soon")
        activity.state.value = activity.state.value.copy(strCount = "3", count = 3.0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }
}
