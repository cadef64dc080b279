/*
 * Sends a WKRequest and parses the JSON reply into class c with Gson. The useApiService flag of
 * the WKSettings kept in readyAsyncCalls picks the transport: a direct HTTP POST, or
 * sendRequestApiService; either yields the raw response string.
 */
package ru.drarilix.print.fr_driver.webkassa

import com.google.gson.Gson
import java.io.IOException
import java.net.URL
import java.nio.ByteBuffer
import java.net.HttpURLConnection
import javax.net.ssl.HttpsURLConnection
import android.content.Context
import kotlinx.coroutines.runBlocking

internal suspend fun <T> WKConnection.sendRequestGetObject(request: WKRequest, c: Class<T>): T {
    val path = request.path
    val reqBody = request.stringify()
    var rez = if (!(readyAsyncCalls as WKSettings).useApiService) {
        // The service address is the Global setting "WebKassaUrl" (https://kkm.webkassa.kz unless set).
        val base = (executorServiceOrNull as Context).getSharedPreferences("Global", Context.MODE_PRIVATE)
            .getString("WebKassaUrl", "https://kkm.webkassa.kz")
        val url = URL(URL(base), path)
        val conn = url.openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.instanceFollowRedirects = true
            conn.setRequestProperty("Content-Type", "application/json")
            val reqBodyBytes = reqBody.toByteArray(charset("UTF-8"))
            conn.outputStream.write(reqBodyBytes)
            // Any status but 200 throws before reading; the finally block still disconnects.
            if (conn.responseCode != HttpsURLConnection.HTTP_OK) throw IOException("Invalid response code " + conn.responseCode)
            val bufs: MutableList<ByteArray> = ArrayList()
            var bs = ByteArray(16384)
            while (true) {
                val cnt = conn.inputStream.read(bs)
                if (cnt < 0) break
                // Only the cnt bytes actually read are copied, since the 16384-byte buffer is
                // reused each pass.
                bufs.add(java.util.Arrays.copyOf(bs, cnt))
            }
            var sum = 0
            for (buf in bufs) sum += buf.size
            // Chunks are joined into one array of their total size, e.g. 16384 plus 100 bytes
            // gives 16484.
            bs = ByteBuffer.allocate(sum).run {
                for (buf in bufs) put(buf)
                array()
            }
            String(bs, charset("UTF-8"))
        } finally {
            conn.disconnect()
        }
    } else runBlocking { sendRequestApiService(path, reqBody) }
    val gson = Gson()
    return gson.fromJson(rez, c)
}
