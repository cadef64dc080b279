package ru.drarilix.communication

import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Test helper: runs the stand-in exchange server (stubs/exchange-server) on free local ports over a copy of its data;
 * options given override those ports (e.g. "--port", "1234").
 */
class ExchangeServerProcess(settings: String = "", vararg options: String) : AutoCloseable {
    val data: File = File.createTempFile("exchange", "").apply { delete() }
    private val process: Process
    val ports: Map<String, Int>

    init {
        File("stubs/exchange-server/data").copyRecursively(data)
        File(data, "server.properties").appendText(settings)
        process = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "stubs/exchange-server/ExchangeServer.java",
            "--port", "0", "--ws-port", "0", "--http-port", "0", "--data", data.path, *options)
            .redirectError(ProcessBuilder.Redirect.INHERIT).start()
        val line = process.inputStream.bufferedReader().readLine() ?: error("the stand-in server did not start")
        ports = line.split(" ").drop(1).associate { it.substringBefore('=') to it.substringAfter('=').toInt() }
    }

    fun received(kind: String) = File(data, "received/$kind.txt").let { if (it.exists()) it.readText() else "" }

    override fun close() {
        process.destroy()
        process.waitFor(5, TimeUnit.SECONDS)
        data.deleteRecursively()
    }
}
