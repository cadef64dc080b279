package ru.drarilix.libshaped

import androidx.work.AppOperation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Barcode images of printed forms (barcode:// photo and PDF links): the format follows the text. */
@RunWith(RobolectricTestRunner::class)
class BarcodeImageTest {

    @Test
    fun linearCodesTakeHalfTheWidthAndOtherTextBecomesAFullHeightQr() {
        val ean13 = AppOperation.State.createImage(640, 480, "4006381333931").getOrThrow()
        assertEquals(640, ean13.width)
        assertEquals(320, ean13.height)
        val qr = AppOperation.State.createImage(640, 480, "Счёт 1").getOrThrow()
        assertEquals(480, qr.height)
    }

    @Test
    fun theUpcEanCheckDigitTellsEanFromCode128() {
        assertTrue(AppOperation.State.checkStandardUPCEANChecksum("4006381333931"))
        assertFalse(AppOperation.State.checkStandardUPCEANChecksum("4006381333932"))
        assertTrue(AppOperation.State.checkStandardUPCEANChecksum("96385074"))
        assertFalse(AppOperation.State.checkCode128(99, "12a"))
    }
}
