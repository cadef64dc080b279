package ru.drarilix.print

import android.content.Context
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import ru.drarilix.common.CommonMaterialActivity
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
