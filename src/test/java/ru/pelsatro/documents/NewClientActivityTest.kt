package ru.pelsatro.documents

import android.content.Intent
import android.widget.TabHost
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

/** 5.4: a new client opened as the main menu opens it; sent without a name it is refused, with one it is saved. */
@RunWith(AppTestRunner::class)
@Config(shadows = [ClientActivityTest.RealTabHost::class, ClientActivityTest.RealTabSpec::class])
class NewClientActivityTest {
    @Test
    fun aNamelessClientIsRefusedANamedOneSaved() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        bindScannerStub()
        val db = openShop54("newclient")

        val a = Robolectric.buildActivity(NewClientActivity::class.java,
            Intent(app, NewClientActivity::class.java).setAction("New")).setup().get()
        assertEquals(4, a.findViewById<TabHost>(android.R.id.tabhost).tabWidget.tabCount)
        shadowOf(a).clickMenuItem(R.id.menuSend)
        db.rawQuery("SELECT COUNT(*) FROM NewClients", null).use { it.moveToFirst(); assertEquals(0, it.getInt(0)) }

        a.findViewById<OutlinedTextWidget>(R.id.widgetDescr).text = "Corner shop"
        a.findViewById<OutlinedTextWidget>(R.id.widgetINN).text = "7707083893"
        shadowOf(a).clickMenuItem(R.id.menuSend)
        db.rawQuery("SELECT c.DESCR, c.INN FROM NewClients n JOIN Clients c ON c.ID=n.Client", null).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals(listOf("Corner shop", "7707083893"), (0..1).map { i -> it.getString(i).trim() })
        }
    }
}
