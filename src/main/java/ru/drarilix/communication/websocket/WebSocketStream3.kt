/*
 * Exposes a websocket to one of several servers as a blocking input stream and an output stream.
 * connect starts a once-per-second timeout loop, shuffles the servers and tries each with
 * openSocket, which suspends until the continuation handed to a new WebSocket3Listener is resumed.
 * Reads on inputStream block the calling thread and go to the current listener, giving -1 when
 * there is none. close and onClosed clear the socket, listener and timeout job, so later reads
 * report end of stream.
 */
package ru.drarilix.communication.websocket

import android.os.SystemClock
import java.io.Closeable
import java.io.InputStream
import java.net.ConnectException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.internal.ws.RealWebSocket

class WebSocketStream3(
    val path: String,
    val connectUri: Map<*, *>,
    proxyConfig: ProxyConfig?,
    /** Base addresses of the cloud servers (setting "SkyServers"), tried in random order. */
    val servers: List<String>
) : Closeable {
    val client: OkHttpClient
    var timeoutMillis: Int = 0
    var timeoutJob: Job? = null
    var socket: RealWebSocket? = null
    var listener: WebSocket3Listener? = null
    val inputStream: InputStream
    val outputStream: WebSocketOutputStream

    init {
        val clientBuilder = OkHttpClient.Builder()
        clientBuilder.followRedirects(true)
        val proxy = proxyConfig?.toProxy()
        clientBuilder.proxy(proxy)
        client = clientBuilder.build()
        inputStream = object : InputStream() {
            override fun read(): Int = runBlocking { readOneByte() }

            override fun read(b: ByteArray): Int = runBlocking { readIntoArray(b) }

            override fun read(b: ByteArray, off: Int, len: Int): Int = runBlocking { readIntoRange(b, off, len) }

            // The rest of the first frame (an error text after "ERRO") is read by its count.
            override fun available(): Int = listener?.available() ?: 0
        }
        outputStream = WebSocketOutputStream(this)
    }

    private suspend fun timeoutLoop() {
        while (true) {
            val wsl = listener
            // Age is counted from the listener's createdAt, not from the last traffic; e.g.
            // timeoutSeconds 30 gives 30000 ms, and because the check runs once a second the close
            // can come up to about a second late. A timeout of 0 turns the check off.
            if (wsl != null && timeoutMillis > 0 && SystemClock.elapsedRealtime() - wsl.createdAt > timeoutMillis) {
                close()
            }
            delay(1000)
        }
    }

    private suspend fun openSocket(timeoutSeconds: Int, host: String) {
        timeoutMillis = timeoutSeconds * 1000
        // Any earlier listener is closed before a new attempt replaces it.
        listener?.close()
        suspendCoroutine<Unit> { cont ->
            val listener = WebSocket3Listener(::onClosed, ::onError)
            // The continuation is stored before newWebSocket is called, so the listener has it
            // before any callback can arrive.
            runBlocking { listener.setContinuation(cont) }

            val builder = Request.Builder().url(host)
            connectUri.forEach { (name, value) -> builder.header(name.toString(), value.toString()) }
            val request = builder.build()
            val client = client

            val socket = client.newWebSocket(request, listener) as RealWebSocket

            this.socket = socket
            this.listener = listener
        }
    }

    private fun onClosed() {
        this.socket = null
        listener?.close()
        listener = null
        timeoutJob?.cancel()
        timeoutJob = null
    }

    private fun onError(error: Throwable) {
        onClosed()
    }

    suspend fun connect(timeout: Int) {
        socket = null
        timeoutJob?.cancel()
        // The loop outlives this call and is cancelled only by close or onClosed.
        timeoutJob = GlobalScope.launch {
            timeoutLoop()
        }

        val servers = servers.shuffled()

        var error: ConnectException? = null
        // Servers are tried in order until one opens. A failure whose message contains
        // "ERROR_NO_ACC_SYSTEM" stops the search at once; other failures move on, and the last one
        // is rethrown.
        for (server in servers) {
            try {
                openSocket(timeout, "$server$path")
                return
            } catch (e: Throwable) {
                listener?.close()
                listener = null

                error = ConnectException(e.message)
                val msg = e.message
                if (msg != null && msg.contains("ERROR_NO_ACC_SYSTEM")) {
                    throw error
                }
            }
        }

        // With an empty server list, error stays null and connect returns without opening a
        // socket.
        error?.let { throw it }
    }

    override fun close() {
        // Code 1000 is the normal-closure status.
        socket?.close(1000, null)
        listener?.close()
        listener = null
        socket = null
        listener = null

        timeoutJob?.cancel()
        timeoutJob = null
    }

    private suspend fun readOneByte(): Int {
        val buf = ByteArray(1)
        val wsl = listener ?: return -1
        val size = wsl.read(buf, 0, 1)
        if (size <= 0) return -1
        // The mask maps the byte to 0..255, so a 0xFF byte returns 255 and is not mistaken for end
        // of stream (-1).
        return buf[0].toInt() and 0xff
    }

    suspend fun readIntoArray(buf: ByteArray): Int {
        val wsl = listener ?: return -1
        return wsl.read(buf, 0, buf.size)
    }

    suspend fun readIntoRange(buf: ByteArray, offset: Int, size: Int): Int {
        val wsl = listener ?: return -1
        return wsl.read(buf, offset, size)
    }
}
