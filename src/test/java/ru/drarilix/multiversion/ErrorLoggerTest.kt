package ru.drarilix.multiversion

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.drarilix.common.Log
import java.util.logging.Logger

@RunWith(RobolectricTestRunner::class)
class ErrorLoggerTest {
    @Test
    fun loggedErrorsGoToTheLogDatabase() {
        Globals.context = ApplicationProvider.getApplicationContext()
        // As the application joins it: a handler on the logger named by the package name.
        val appLogger = Logger.getLogger(Globals.context.packageName)
        val handler = ErrorLogger()
        appLogger.addHandler(handler)
        try {
            Log.logError("disk full")
        } finally {
            appLogger.removeHandler(handler)
        }
        handler.db.rawQuery("SELECT Level, Message FROM Log ORDER BY Sequence", null).use {
            assertTrue(it.moveToFirst())
            assertEquals(1000, it.getInt(0))
            assertEquals("disk full", it.getString(1))
        }
    }
}
