package ru.drarilix.multiversion.service

import android.Manifest
import android.app.Application
import android.content.Context
import android.os.Looper
import android.os.Message
import android.os.Messenger
import androidx.test.core.app.ApplicationProvider
import com.huawei.hms.push.ScannedBarcodeHandler
import android.bluetooth.BluetoothAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.barcode.Barcode
import ru.drarilix.multiversion.barcode.BarcodeListener
import java.lang.ref.WeakReference
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class ScannerServiceTest {
    @Test
    fun aLineFromTheBluetoothScannerReachesTheRegisteredClient() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Globals.context = app
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        app.getSharedPreferences("Global", Context.MODE_PRIVATE).edit().putBoolean("UseExternalBarcodeScanner", true)
            .putString("ExternalBarcodeScannerDeviceAddress", "00:11:22:33:44:55").commit()
        val service = Robolectric.buildService(ScannerService::class.java).create().get()
        val scanned = ArrayList<String>()
        val listener = object : BarcodeListener {
            override fun onBarcodeScanned(barcode: Barcode) { scanned.add("${barcode.source} ${barcode.barcode}") }
        }
        Messenger(service.onBind(null)).send(Message.obtain(null, 1).apply { replyTo = Messenger(ScannedBarcodeHandler(WeakReference(listener))) })
        shadowOf(Looper.getMainLooper()).idle()

        val thread = service.scannerThread!!
        val deadline = System.currentTimeMillis() + 10_000
        while (!thread.started && System.currentTimeMillis() < deadline) Thread.sleep(10)
        shadowOf(thread.scannerSocket).inputStreamFeeder.apply { write("  \r\n4600000000001\r\n".toByteArray()); flush() }
        while (scanned.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf("SCANNER 4600000000001"), scanned)
        service.onDestroy()
    }

    private fun scannerTurnedOn() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Globals.context = app
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        app.getSharedPreferences("Global", Context.MODE_PRIVATE).edit().putBoolean("UseExternalBarcodeScanner", true)
            .putString("ExternalBarcodeScannerDeviceAddress", "00:11:22:33:44:55").commit()
    }

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) Thread.sleep(10)
    }

    @Test
    fun readingStopsWhenTheScannerIsTurnedOff() {
        scannerTurnedOn()
        val service = Robolectric.buildService(ScannerService::class.java).create().get()
        val thread = service.scannerThread!!
        try {
            waitFor { thread.started }
            shadowOf(thread.scannerSocket).inputStreamFeeder.close() // the scanner is turned off
            thread.join(5_000)
            assertFalse(thread.isAlive)
        } finally {
            service.onDestroy()
        }
    }

    @Test
    fun theServiceDestroyedWhileTheScannerConnectsDoesNotWaitForTheConnect() {
        scannerTurnedOn()
        val socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
            .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
        shadowOf(socket).blockConnect() // the scanner does not answer
        val service = Robolectric.buildService(ScannerService::class.java).create().get()
        val thread = service.scannerThread!!
        waitFor { thread.state == Thread.State.WAITING }
        val destroy = Thread { service.onDestroy() }.apply { start() }
        destroy.join(2_000)
        val destroyedAtOnce = !destroy.isAlive
        shadowOf(socket).unblockConnect()
        destroy.join(5_000)
        thread.join(5_000)
        assertTrue(destroyedAtOnce)
        assertFalse(thread.isAlive)
    }
}
