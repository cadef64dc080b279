package ru.drarilix.print

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfDocument
import android.graphics.pdf.PdfRenderer
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.widget.ListView
import java.io.File
import java.io.FileInputStream
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import ru.drarilix.common.CommonMaterialActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowUsbDeviceConnection
import org.robolectric.shadows.ShadowUsbManager
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import ru.drarilix.common.ExpressionEvaluator

/** A screen to print from, like the app's document screens. */
class PrintHostActivity : CommonMaterialActivity()

/** The raw-TCP printer stand-in (stubs/print-devices/TcpPrinter.java) run on a free port. */
class TcpPrinterStandIn : AutoCloseable {
    val dir: File = Files.createTempDirectory("tcp-printer").toFile()
    private val process: Process = ProcessBuilder(
        File(System.getProperty("java.home"), "bin/java").path, "stubs/print-devices/TcpPrinter.java", "0", dir.path
    ).redirectErrorStream(true).start()
    val port: Int = process.inputStream.bufferedReader().readLine().substringAfter("listening ").trim().toInt()

    /** The bytes of job n, once its connection has ended. */
    fun job(n: Int, timeoutMs: Long = 20000): ByteArray {
        val f = File(dir, "job-$n.bin")
        val end = System.currentTimeMillis() + timeoutMs
        while (!f.exists() && System.currentTimeMillis() < end) Thread.sleep(50)
        return f.readBytes()
    }

    override fun close() {
        process.destroy()
        process.waitFor(5, TimeUnit.SECONDS)
    }
}

fun globalPrefs(ctx: Context) = ctx.getSharedPreferences("Global", Context.MODE_PRIVATE)

/** Sets the app's printer, as its settings screen stores it: driver over Wi-Fi/TCP to the stand-in on this port. */
fun useTcpPrinter(ctx: Context, port: Int, driver: Class<*> = ru.drarilix.print.printer_driver.ImagePrinter::class.java) {
    globalPrefs(ctx).edit()
        .putString("PrinterDriver", driver.name)
        .putString("PrinterInterface", ru.drarilix.print.io.PrinterWiFiInterface::class.java.name)
        .putString("WiFiPrinterAddress", "127.0.0.1")
        .putInt("WiFiPrinterPort", port)
        .commit()
}

/** Waits (up to timeoutMs) until get gives a value that a thread of the app's sets, running the main looper meanwhile. */
fun <T : Any> waitFor(timeoutMs: Long = 60000, get: () -> T?): T {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        get()?.let { return it }
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/** Everything written to a pipe by another thread, read until that thread closes it or ends. */
fun java.io.InputStream.drain(): ByteArray {
    val got = java.io.ByteArrayOutputStream()
    val buf = ByteArray(4096)
    try {
        while (true) { val n = read(buf); if (n < 0) break; got.write(buf, 0, n) }
    } catch (e: java.io.IOException) { // the writing thread has ended
    }
    return got.toByteArray()
}

/** Picks the entry shown as text in the latest choice dialog (Material or platform). */
fun pickInLatestDialog(text: String) {
    shadowOf(Looper.getMainLooper()).idle()
    val list: ListView = when (val d = ShadowDialog.getLatestDialog()) {
        is androidx.appcompat.app.AlertDialog -> d.listView
        is android.app.AlertDialog -> d.listView
        else -> error("no choice dialog")
    }
    val i = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == text }
    list.performItemClick(list.adapter.getView(i, null, list), i, i.toLong())
    shadowOf(Looper.getMainLooper()).idle()
}

/** A document of goods rows: Row.Name and Row.Sum for each. */
class GoodsDocument(private val rows: List<Pair<String, Double>>) : PrintableDocument {
    @Volatile var completed = false
    override fun getRowCount() = rows.size
    override fun setPageHeaderVariables(ee: ExpressionEvaluator) {}
    override fun setPageFooterVariables(ee: ExpressionEvaluator) {}
    override fun setDocHeaderVariables(ee: ExpressionEvaluator) {
        ee.setVariable("Doc", "Total", rows.sumOf { it.second })
    }
    override fun setDocFooterVariables(ee: ExpressionEvaluator) {}
    override fun setDocRowVariables(row: Int, ee: ExpressionEvaluator) {
        ee.setVariable("Row", "Name", rows[row].first)
        ee.setVariable("Row", "Sum", rows[row].second)
    }
    override fun onStartPage(ee: ExpressionEvaluator) {}
    override fun onStartDocument(ee: ExpressionEvaluator, title: String?) {}
    override fun onComplete() { completed = true }
}

/** A stand-in device of stubs/print-devices run on a free port: prints "listening <port>" when ready. */
class DeviceStandIn(source: String) : AutoCloseable {
    val dir: File = Files.createTempDirectory("print-device").toFile()
    private val process: Process = ProcessBuilder(
        File(System.getProperty("java.home"), "bin/java").path, "stubs/print-devices/$source", "0", dir.path
    ).redirectErrorStream(true).start()
    val port: Int = process.inputStream.bufferedReader().readLine().substringAfter("listening ").trim().toInt()

    fun file(name: String) = File(dir, name).let { if (it.exists()) it.readText(charset("windows-1251")) else "" }

    override fun close() {
        process.destroy()
        process.waitFor(5, TimeUnit.SECONDS)
    }
}

/**
 * PdfRenderer for Robolectric, which has no PDF engine behind it: the pages are the file's
 * "/Type /Page" objects, each A4 in points, and rendering draws a black band across the page's top.
 */
@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject lateinit var real: PdfRenderer
    private var pages = 0

    @Implementation
    fun __constructor__(input: ParcelFileDescriptor) {
        val text = FileInputStream(input.fileDescriptor).readBytes().toString(Charsets.ISO_8859_1)
        pages = Regex("/Type\\s*/Page(?!s)").findAll(text).count()
    }

    @Implementation fun getPageCount() = pages

    @Implementation
    fun openPage(index: Int): PdfRenderer.Page = ReflectionHelpers.callConstructor(PdfRenderer.Page::class.java,
        ClassParameter.from(PdfRenderer::class.java, real), ClassParameter.from(Int::class.javaPrimitiveType, index))

    @Implementation fun close() { closed++ }

    @Implementation protected fun finalize() {}

    companion object { @Volatile var closed = 0 }

    @Implements(PdfRenderer.Page::class)
    class ShadowPage {
        @Implementation fun __constructor__(renderer: PdfRenderer, index: Int) {}
        @Implementation fun getWidth() = 595
        @Implementation fun getHeight() = 842
        @Implementation
        fun render(bitmap: Bitmap, clip: Rect?, transform: Matrix?, mode: Int) {
            Canvas(bitmap).drawRect(0f, 0f, bitmap.width.toFloat(), bitmap.height / 10f,
                android.graphics.Paint().apply { color = Color.BLACK })
        }
        @Implementation fun close() {}
        @Implementation protected fun finalize() {}
    }
}

/** A one-page PDF file in the app's cache, as the WebKassa service hands its documents over. */
fun onePagePdf(ctx: Context): File = File(ctx.cacheDir, "check.pdf").apply {
    writeText("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n" +
        "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj\n" +
        "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n")
}

/**
 * A USB printer for Robolectric ("Acme Printer": one printer-class interface with a bulk OUT
 * endpoint). The user grants permission at once; the device answers its descriptors; what the app
 * sends is read from the connection's outgoing data stream.
 */
object UsbPrinterStandIn {
    private fun <T> make(cls: Class<T>, vararg args: Pair<Class<*>, Any?>): T =
        ReflectionHelpers.callConstructor(cls, *args.map { ClassParameter.from(it.first, it.second) }.toTypedArray())

    fun attach(ctx: Context): UsbDevice {
        val int = Int::class.javaPrimitiveType!!
        val out = make(android.hardware.usb.UsbEndpoint::class.java, int to 0x01, int to 2, int to 64, int to 0)
        val printer = make(android.hardware.usb.UsbInterface::class.java, int to 0, int to 0, String::class.java to "printer",
            int to 7, int to 1, int to 2)
        ReflectionHelpers.callInstanceMethod<Any>(printer, "setEndpoints", ClassParameter.from(Array<android.os.Parcelable>::class.java, arrayOf(out)))
        val config = make(android.hardware.usb.UsbConfiguration::class.java, int to 1, String::class.java to "default", int to 0, int to 50)
        ReflectionHelpers.callInstanceMethod<Any>(config, "setInterfaces", ClassParameter.from(Array<android.os.Parcelable>::class.java, arrayOf(printer)))
        val bool = Boolean::class.javaPrimitiveType!!
        val serialReader = Class.forName("android.hardware.usb.IUsbSerialReader")
        val device = make(UsbDevice::class.java, String::class.java to "/dev/bus/usb/001/002", int to 0x1234, int to 0x5678,
            int to 0, int to 0, int to 0, String::class.java to "Acme", String::class.java to "Printer", String::class.java to "1.0",
            Array<android.hardware.usb.UsbConfiguration>::class.java to arrayOf(config),
            serialReader to java.lang.reflect.Proxy.newProxyInstance(serialReader.classLoader, arrayOf(serialReader)) { _, _, _ -> null },
            bool to false, bool to false, bool to false, bool to false, bool to false)
        shadowOf(ctx.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, false)
        return device
    }

    /** The permission request is granted at once. */
    @Implements(UsbManager::class)
    class ShadowManager : ShadowUsbManager() {
        @Implementation
        fun requestPermission(device: UsbDevice, pi: PendingIntent) {
            grantPermission(device)
            pi.send(RuntimeEnvironment.getApplication(), 0, Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true))
        }
    }

    /** The device descriptor names string 1 (manufacturer) and 2 (product). */
    @Implements(UsbDeviceConnection::class)
    class ShadowConnection : ShadowUsbDeviceConnection() {
        @Implementation
        public override fun controlTransfer(requestType: Int, request: Int, value: Int, index: Int, buffer: ByteArray, length: Int, timeout: Int): Int {
            val answer = when (value) {
                0x0100 -> ByteArray(18).also { it[0] = 18; it[1] = 1; it[14] = 1; it[15] = 2 }
                0x0301 -> stringDescriptor("Acme")
                0x0302 -> stringDescriptor("Printer")
                else -> return -1
            }
            answer.copyInto(buffer)
            return answer.size
        }

        private fun stringDescriptor(text: String): ByteArray {
            val body = text.toByteArray(Charsets.UTF_16LE)
            return byteArrayOf((body.size + 2).toByte(), 3) + body
        }
    }
}

/**
 * PdfDocument for Robolectric, which has no PDF engine behind it: each page is drawn on a bitmap
 * of the page's size, and writeTo writes a PDF listing each page as a "/Type /Page" object
 * followed by the comment "% ink <n>", n being the page's pixels that are not white.
 */
@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val pages = mutableListOf<PdfDocument.PageInfo>()
    private val ink = mutableListOf<Int>()
    private var bitmap: Bitmap? = null

    @Implementation fun __constructor__() {}

    @Implementation
    fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        val b = Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        bitmap = b
        return ReflectionHelpers.callConstructor(PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, Canvas(b)), ClassParameter.from(PdfDocument.PageInfo::class.java, info))
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        val b = bitmap!!
        val px = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
        pages += page.info
        ink += px.count { it != Color.WHITE }
    }

    @Implementation fun getPages(): List<PdfDocument.PageInfo> = pages

    @Implementation
    fun writeTo(out: java.io.OutputStream) {
        val text = StringBuilder("%PDF-1.4\n")
        pages.forEachIndexed { i, p ->
            text.append("${i + 3} 0 obj << /Type /Page /MediaBox [0 0 ${p.pageWidth} ${p.pageHeight}] >> endobj\n% ink ${ink[i]}\n")
        }
        out.write(text.append("%%EOF\n").toString().toByteArray(Charsets.ISO_8859_1))
    }

    @Implementation fun close() {}

    @Implementation protected fun finalize() {}
}

/** The ink of each page of a PDF written through ShadowPdfDocument. */
fun pdfPagesInk(pdf: ByteArray): List<Int> =
    Regex("% ink (\\d+)").findAll(pdf.toString(Charsets.ISO_8859_1)).map { it.groupValues[1].toInt() }.toList()
