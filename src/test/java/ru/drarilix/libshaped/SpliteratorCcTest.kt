package ru.drarilix.libshaped

import java9.util.`Spliterator$_CC`
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** Printed forms name their barcode type in the form XML; Spliterator$_CC maps the names. */
class SpliteratorCcTest {

    @Test
    fun barcodeTypeNamesMapExactlyAndUnknownNamesAreRefused() {
        assertEquals(4, `Spliterator$_CC`.valueOf("EAN13"))
        assertEquals(2, `Spliterator$_CC`.valueOf("QR"))
        assertThrows(IllegalArgumentException::class.java) { `Spliterator$_CC`.valueOf("ean13") }
    }
}
