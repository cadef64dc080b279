package ru.drarilix.catalog

import android.content.Context
import android.content.pm.Signature
import android.content.pm.SigningInfo
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSigningInfo
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Test helper: runs the stand-in catalog server (stubs/catalog-server) on a free local port and
 * points the app's placeholder hosts at it (the setting catalog.server).
 */
class CatalogServerProcess : AutoCloseable {
    val state: File = File.createTempFile("catalog-state", "").apply { delete(); mkdirs() }
    private val out = File(state, "server.log")
    private val process: Process = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path,
        "stubs/catalog-server/CatalogServer.java", "--port", "0", "--state", state.path)
        .redirectErrorStream(true).redirectOutput(out).start()
    val url: String

    init {
        val deadline = System.currentTimeMillis() + 60_000
        var line: String? = null
        while (line == null && System.currentTimeMillis() < deadline) {
            line = out.takeIf { it.exists() }?.readLines()?.firstOrNull { it.startsWith("catalog-server listening on ") }
            if (line == null) Thread.sleep(100)
        }
        url = line?.substringAfter(" on ") ?: error("the stand-in catalog server did not start: " + out.readText())
        System.setProperty("catalog.server", url)
    }

    /**
     * Gives the test's package what an installed build has and Robolectric leaves out: a signing certificate
     * (phone confirmation sends its hash). Its version code (95) comes from the manifest.
     */
    fun installAsBuilt(app: Context) {
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        val certificate = Signature(ByteArray(32) { it.toByte() })
        info.signingInfo = Shadow.newInstanceOf(SigningInfo::class.java).also {
            Shadow.extract<ShadowSigningInfo>(it).setSignatures(arrayOf(certificate))
            Shadow.extract<ShadowSigningInfo>(it).setPastSigningCertificates(arrayOf(certificate))
        }
    }

    /** The SMS code the server "sent" to the phone. */
    fun smsCode(phoneDigits: String): String = File(state, "sms/$phoneDigits.txt").readText().trim()

    override fun close() {
        System.clearProperty("catalog.server")
        process.destroy()
        process.waitFor(5, TimeUnit.SECONDS)
        state.deleteRecursively()
    }
}
