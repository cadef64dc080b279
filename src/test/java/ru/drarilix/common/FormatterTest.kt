package ru.drarilix.common

import org.junit.Assert.assertEquals
import org.junit.Test

class FormatterTest {
    @Test
    fun sumsHaveAtMostTwoDecimalsAPointAndNoGrouping() {
        assertEquals("1234.57", Formatter.formatSum.format(1234.567))
        assertEquals("3", Formatter.formatSum.format(3.0))
        assertEquals("12345.68", Formatter.formatSum.format(12345.678))
    }
}
