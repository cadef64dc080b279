package ru.belrorex.app

import android.app.Dialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.webkit.WebView
import android.widget.Button
import android.widget.ListView
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.huawei.R
import ru.drarilix.communication.Communication
import ru.drarilix.communication.ExchangeServerProcess
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.belrorex.communication.DataExchangeActivity

/** The 5.5 report viewer: report and storage chosen, the report is asked from the exchange stand-in and its file shown. */
@RunWith(AppTestRunner::class)
class ReportViewerTest {
    private val server = ExchangeServerProcess()

    @After
    fun stop() = server.close()

    private fun list(d: Dialog): ListView = if (d is androidx.appcompat.app.AlertDialog) d.listView else (d as android.app.AlertDialog).listView
    private fun ok(d: Dialog): Button = if (d is androidx.appcompat.app.AlertDialog) d.getButton(DialogInterface.BUTTON_POSITIVE)
        else (d as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)

    @Test
    fun theReportChosenForAStorageIsAskedFromTheServerAndItsFileShown() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        Globals.context = app
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true)
        DatabaseParams.databasesOpened.clear()
        val p = DatabaseParams.RegisterNewDatabase("report55").apply { setVersionCode(90); OpenDatabase() }
        p.setServer(Communication.Server().apply { descr = "Офис"; address = "127.0.0.1"; port = server.ports.getValue("tcp") })
        Globals.CurrentDatabase = p
        p.Database!!.execSQL("INSERT INTO Reports(ID,DESCR,PERIODR,UseClient,UseContract,UseGood,UseStorage) VALUES('R1','Sales',0,0,0,0,1)")
        p.Database!!.execSQL("INSERT INTO Storages(ID,DESCR) VALUES('S1','Main storage')")

        val viewer = Robolectric.buildActivity(ReportViewer::class.java).setup().get()
        list(ShadowDialog.getLatestDialog()).performItemClick(null, 0, 0)
        val storages = ShadowDialog.getLatestDialog()
        list(storages).performItemClick(null, 1, 1)
        ok(storages).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(viewer).nextStartedActivityForResult.intent
        assertEquals("S1", request.getStringExtra("StorageId"))

        val exchange = Robolectric.buildActivity(DataExchangeActivity::class.java, request).setup().get()
        exchange.DataExchangeThread?.getThread()?.join(30000)
        shadowOf(Looper.getMainLooper()).idle()
        // the server's report is written under the name the viewer gave, and the viewer shows that file
        val file = File(p.reportsDir, request.getStringExtra("Filename")!!)
        assertTrue(file.readText().contains("Итого: 12 500,00"))
        assertEquals("file://" + file.path, shadowOf(viewer.findViewById<WebView>(R.id.webReport)).lastLoadedUrl)
    }
}
