package ru.drarilix.libshaped

import android.view.KeyEvent
import okhttp3.internal.http.deserialize
import okhttp3.internal.http.keyEventsToString
import okhttp3.internal.http.serialize
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.barcode.BarcodeChar

/** A keyboard-wedge scanner's key events survive their stored form and read as the scanned text. */
@RunWith(RobolectricTestRunner::class)
class WedgeKeyEventsTest {

    @Test
    fun storedKeyEventsReadBackAsTextWithShiftAndGroupSeparator() {
        Globals.context = RuntimeEnvironment.getApplication()
        val events = arrayOf(
            BarcodeChar(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT)),
            BarcodeChar(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)),
            BarcodeChar(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT)),
            BarcodeChar(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1)),
            BarcodeChar('\u001d'),
        )
        val back = deserialize(serialize(events))
        assertEquals("<SHIFT_LEFT><A><1>0x001d", keyEventsToString(back, true))
        assertEquals("A1\u001d", keyEventsToString(back, false))
    }
}
