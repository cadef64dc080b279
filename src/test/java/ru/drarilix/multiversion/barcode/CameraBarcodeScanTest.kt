package ru.drarilix.multiversion.barcode

import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.os.Looper
import android.view.SurfaceView
import androidx.test.core.app.ApplicationProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowCamera
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.photo.CameraActivity
import ru.drarilix.multiversion.preferences.DatabaseSettingsActivity

@RunWith(AppTestRunner::class)
class CameraBarcodeScanTest {
    @Test
    fun aSettingsQrCodeSeenByTheCameraFillsTheDatabaseSettings() {
        Globals.context = ApplicationProvider.getApplicationContext()
        DatabaseParams.databasesOpened.clear()
        DatabaseParams.RegisterNewDatabase("shop")
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        val settings = Robolectric.buildActivity(DatabaseSettingsActivity::class.java,
            Intent().putExtra("DatabaseName", "shop")).setup().get()
        settings.onOptionsItemSelected(RoboMenuItem(R.id.scanBarcode))
        val trampoline = Robolectric.buildActivity(BarcodeActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val scan = shadowOf(trampoline).nextStartedActivityForResult
        assertEquals("ru.drarilix.CameraActivity.SCAN_BARCODE", scan.intent.action)

        val activity = Robolectric.buildActivity(CameraActivity::class.java, scan.intent).setup().get()
        val surface = activity.findViewById<SurfaceView>(R.id.surfacePreview)
        shadowOf(surface).fakeSurfaceHolder.callbacks.toList().forEach { it.surfaceCreated(surface.holder) }
        val camera = activity.camera!!
        // A preview frame (NV21) whose centre shows the code: luminance 0 for dark modules, 255 else
        val size = camera.parameters.previewSize
        val side = minOf(size.width, size.height) / 2
        val code = QRCodeWriter().encode("v=5.4&agId=7&srvL=office:8080&dId=INTERNET", BarcodeFormat.QR_CODE, side, side)
        val frame = ByteArray(size.width * size.height * 3 / 2) { -1 }
        val left = (size.width - side) / 2
        val top = (size.height - side) / 2
        for (y in 0 until side) for (x in 0 until side)
            if (code[x, y]) frame[(top + y) * size.width + left + x] = 0
        shadowOf(camera).invokePreviewCallback(frame)
        shadowOf(Looper.getMainLooper()).idle()
        // The frame is decoded off the UI thread; its result is then posted to the main looper
        runBlocking { (activity.contextBarcodeDetector!!.mMessageView as Job).join() }
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.isFinishing)
        shadowOf(trampoline).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(activity).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        val params = DatabaseParams.getParamsByName("shop")
        assertEquals("5.4", params.version)
        assertEquals("office", params.getServer("В офисе")!!.address)
    }
}
