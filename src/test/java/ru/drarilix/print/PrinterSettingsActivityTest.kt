package ru.drarilix.print

import android.Manifest
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ru.drarilix.catalog.huawei.R
import ru.drarilix.print.io.BluetoothInterface
import ru.drarilix.print.io.BluetoothInterfaceSettings
import ru.drarilix.print.io.BluetoothInterfaceSettingsDialogListener
import ru.drarilix.print.io.FileInterfaceActivity
import ru.drarilix.print.io.FileInterfaceSettings
import ru.drarilix.print.io.FRUsbInterface
import ru.drarilix.print.io.UsbInterfaceSettings
import ru.drarilix.print.io.PrinterFileInterface
import ru.drarilix.print.io.PrinterWiFiInterface
import ru.drarilix.print.printer_driver.ImagePrinter
import ru.drarilix.print.printer_driver.PdfPrinter

/** The printer settings screen chooses the channel, sets it up and prints its test page through it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PrinterSettingsActivityTest {
    private val png = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte())
    private val app get() = androidx.test.core.app.ApplicationProvider.getApplicationContext<Application>()

    /** The screen with the image driver; rows: driver, channel, channel settings, test page. */
    private fun open(): PrinterSettingsActivity {
        globalPrefs(app).edit().putString("PrinterDriver", ImagePrinter::class.java.name).commit()
        return Robolectric.buildActivity(PrinterSettingsActivity::class.java).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun testPage(activity: PrinterSettingsActivity) =
        (activity.items[3] as TestPageItem).let { it.onClick(); it.docPrinter as DocumentPrinter }

    @Test
    fun testPageGoesToTheChosenPrinter() {
        TcpPrinterStandIn().use { tcp ->
            globalPrefs(app).edit()
                .putString("PrinterInterface", PrinterWiFiInterface::class.java.name)
                .putString("WiFiPrinterAddress", "127.0.0.1")
                .putInt("WiFiPrinterPort", tcp.port)
                .commit()
            testPage(open()).thread.join(120000)
            assertArrayEquals(png, tcp.job(1).copyOf(4))
        }
    }

    @Test
    fun driverChosenOnTheScreenIsSaved() {
        val activity = open()
        activity.items[0].onClick()
        pickInLatestDialog(activity.getString(R.string.pdfPrinter))
        activity.finish()
        assertEquals(PdfPrinter::class.java.name, globalPrefs(app).getString("PrinterDriver", null))
    }

    @Test
    fun bluetoothPrinterIsPickedOnItsScreenGetsTheTestPageAndStaysSetUp() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val paired = adapter.getRemoteDevice("00:11:22:33:44:55").also { shadowOf(it).setName("Printer") }
        shadowOf(adapter).setBondedDevices(setOf(paired))
        val activity = open()
        activity.items[1].onClick()
        pickInLatestDialog("Bluetooth")
        activity.items[2].onClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        val settings = Robolectric.buildActivity(BluetoothInterfaceSettings::class.java, started.intent).setup().get()
        settings.items[0].onClick()
        pickInLatestDialog("Printer 00:11:22:33:44:55")
        settings.items[1].onClick()
        pickInLatestDialog("HIGH")
        settings.finish()
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(settings).resultIntent)

        val printer = testPage(activity)
        val channel = printer.thread.interf as BluetoothInterface
        // what the print thread writes to the RFCOMM socket, read until it has finished
        val got = shadowOf(waitFor { channel.socket }).outputStreamSink.drain()
        printer.thread.join(60000)
        assertArrayEquals(png, got.copyOf(4))
        // opened and closed again, the screen keeps the saved printer and speed
        open().finish()
        assertEquals("00:11:22:33:44:55 HIGH", globalPrefs(app).run {
            getString("BTPrinterDeviceAddress", null) + " " + getString("BTPrinterSpeed", null) })
    }

    @Test
    fun bluetoothPermissionAskedFromTheDialogListsThePrinters() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setBondedDevices(setOf(adapter.getRemoteDevice("00:11:22:33:44:55")))
        val settings = Robolectric.buildActivity(BluetoothInterfaceSettings::class.java).setup().get()
        BluetoothInterfaceSettingsDialogListener(settings, 2).onClick(null, DialogInterface.BUTTON_POSITIVE)
        assertFalse(settings.isFinishing)
        // the user allows it: the screen lists the paired printer
        val request = shadowOf(settings).lastRequestedPermission
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf("00:11:22:33:44:55"), settings.devices.map { it.address })
    }

    @Test
    @Config(shadows = [UsbPrinterStandIn.ShadowManager::class, UsbPrinterStandIn.ShadowConnection::class])
    fun usbPrinterIsListedOnItsScreenAndGetsTheTestPage() {
        UsbPrinterStandIn.attach(app)
        val activity = open()
        activity.items[1].onClick()
        pickInLatestDialog("USB")
        activity.items[2].onClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        val settings = Robolectric.buildActivity(UsbInterfaceSettings::class.java, started.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // the device is listed by the names it reports, and picked
        assertEquals(listOf("Acme Printer"), settings.deviceNames)
        settings.finish()
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(settings).resultIntent)

        val printer = testPage(activity)
        val channel = printer.thread.interf as FRUsbInterface
        val got = shadowOf(waitFor { channel.stream?.conn }).outgoingDataStream.drain()
        printer.thread.join(60000)
        assertArrayEquals(png, got.copyOf(4))
        assertEquals("Acme Printer", globalPrefs(app).getString("UsbPrinterDeviceName", null))
    }

    @Test
    fun filePrinterHandsThePageToTheChosenApplication() {
        val activity = open()
        activity.items[1].onClick()
        pickInLatestDialog(activity.getString(R.string.file))
        activity.items[2].onClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(FileInterfaceSettings::class.java.name, started.intent.component!!.className)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putExtra("Action", Intent.ACTION_VIEW + "@com.example.viewer"))

        val printer = testPage(activity)
        // the page file is handed to FileInterfaceActivity, which starts the application with it
        val handOver = waitFor {
            shadowOf(activity).nextStartedActivity?.takeIf { it.component!!.className == FileInterfaceActivity::class.java.name }
        }
        assertEquals(FileInterfaceActivity::class.java.name, handOver.component!!.className)
        val files = Robolectric.buildActivity(FileInterfaceActivity::class.java, handOver).setup().get()
        val view = shadowOf(files).nextStartedActivityForResult
        assertEquals(Intent.ACTION_VIEW, view.intent.action)
        assertEquals("com.example.viewer", view.intent.`package`)
        assertEquals("image/png", view.intent.type)
        assertEquals("ru.drarilix.catalog.huawei.fileprovider", view.intent.data!!.authority)
        // the application is done: printing goes on and ends
        shadowOf(files).receiveResult(view.intent, Activity.RESULT_OK, null)
        printer.thread.join(60000)
        assertEquals(false, printer.thread.isAlive)
        val page = File((printer.thread.interf as PrinterFileInterface).pages.single())
        assertEquals(page.name, view.intent.data!!.lastPathSegment)
        assertArrayEquals(png, page.readBytes().copyOf(4))
    }
}
