package ru.belrorex.documents

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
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
import ru.pelsatro.documents.bindScannerStub

/** 5.5: a new client of a 5.5 database, opened as its main menu opens it, is saved with its Clients row. */
@RunWith(AppTestRunner::class)
@Config(shadows = [ClientActivityTest.RealTabHost::class, ClientActivityTest.RealTabSpec::class])
class NewClientActivity55Test {
    @Test
    fun aNamedClientIsSaved() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        bindScannerStub()
        val db = openDatabase55("newclient55")

        val a = Robolectric.buildActivity(NewClientActivity::class.java,
            Intent(app, NewClientActivity::class.java).setAction("New")).setup().get()
        a.findViewById<OutlinedTextWidget>(R.id.widgetDescr).text = "Corner shop"
        a.findViewById<OutlinedTextWidget>(R.id.widgetAddress).text = "Main st"
        shadowOf(a).clickMenuItem(R.id.menuSend)
        shadowOf(android.os.Looper.getMainLooper()).idle() // the 5.5 send runs on the screen's main-thread scope

        db.rawQuery("SELECT c.DESCR, c.Address FROM NewClients n JOIN Clients c ON c.ID=n.Client", null).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals(listOf("Corner shop", "Main st"), (0..1).map { i -> it.getString(i).trim() })
        }
    }

    /** A name typed into the new client's field is still there when the screen is made anew (as on turning the device). */
    @Test
    fun aTypedNameOutlivesTheScreensRecreation() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        bindScannerStub()
        openDatabase55("recreated55")
        val screen = Robolectric.buildActivity(NewClientActivity::class.java,
            Intent(app, NewClientActivity::class.java).setAction("New")).setup()
        screen.get().findViewById<OutlinedTextWidget>(R.id.widgetDescr).text = "Corner shop"
        screen.recreate()
        assertEquals("Corner shop", screen.get().findViewById<OutlinedTextWidget>(R.id.widgetDescr).text)
    }
}
