/*
 * Adapts an OkHttp WebSocket into a suspending byte stream plus a one-shot "opened" signal. Binary
 * messages are queued byte by byte into a bounded channel and counted in pendingBytes, and read
 * drains them, waiting only when nothing is counted. A caller hands a continuation to
 * setContinuation. An actor coroutine resumes it on onOpen, or fails it on close, failure or a
 * text frame, which also close the byte channel so readers see an error or end of stream.
 */
package ru.drarilix.communication.websocket

import android.os.SystemClock
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.internal.ws.RealWebSocket
import okio.ByteString

class WebSocket3Listener(
    private val onCloseCallback: () -> Unit,
    private val messageCallback: (Throwable) -> Unit
) : WebSocketListener() {
    val createdAt = SystemClock.elapsedRealtime()
    val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Only this coroutine touches continuationOpened, so the callbacks and setContinuation reach
     * it through sends instead of sharing the variable.
     */
    private val actor = scope.actor<ContinuationOpenedAction> {

        var continuationOpened: Continuation<Unit>? = null
        for (action in channel) {
            when (action) {
                is SetContinuationOpened -> {
                    // A newer continuation replaces one not yet resumed, and this actor then never
                    // resumes the replaced one.
                    continuationOpened = action.continuation
                }

                is ResumeContinuationOpened -> {
                    continuationOpened?.resumeWith(Result.success(Unit))
                    // Clearing it makes later Resume or Reject actions no-ops, so each
                    // continuation is resumed at most once.
                    continuationOpened = null
                }

                is RejectContinuationOpened -> {
                    continuationOpened?.resumeWith(Result.failure(action.t))
                    continuationOpened = null
                }
            }
        }

    }
    /**
     * Once full, sendBytes suspends until read frees space.
     */
    private val buffer = Channel<Byte>(1048576)
    private val pendingBytes = AtomicInteger(0)
    private val sendMutex = Mutex()

    fun close() {
        scope.launch {
            // Closed without a cause, so readers get -1 after draining the buffer instead of an
            // exception.
            actor.send(RejectContinuationOpened(IOException("Closed")))
            buffer.close()
        }
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        scope.launch {
            actor.send(RejectContinuationOpened(IOException("Socket closed")))
            // With a cause, receive throws this IOException once the remaining bytes are drained.
            buffer.close(IOException("Socket closed"))
        }
        // Runs immediately on the callback thread, without waiting for the launched coroutine.
        onCloseCallback.invoke();
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        scope.launch {
            rejectError(t)
        }
        onCloseCallback.invoke()
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        scope.launch {
            actor.send(ResumeContinuationOpened())
        }
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        scope.launch {
            invalidMessage()
        }
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        // UNDISPATCHED runs up to the mutex on the calling thread, so messages wait for the fair
        // lock in arrival order. Holding the lock keeps one message's bytes from interleaving with
        // the next.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            sendMutex.withLock { sendBytes(bytes) }
        }
    }

    /** Bytes received and not read yet. */
    fun available(): Int = pendingBytes.get()

    suspend fun read(buf: ByteArray, off: Int, len: Int): Int {
        if (len == 0) return 0
        // isClosedForReceive turns true only after close and once every queued byte is taken, so
        // buffered data is still returned first.
        if (buffer.isClosedForReceive) return -1

        var needRead = len
        var offset = off
        var read = 0

        // Suspend for the first byte only when nothing is buffered yet
        val min = min(needRead, pendingBytes.get())
        if (min == 0) {
            buf[offset] = buffer.receive()
            pendingBytes.decrementAndGet()
            needRead--
            offset++
            read++
        }

        // Example: len 10, pendingBytes 0, then a 4-byte message arrives. The first byte is
        // awaited and the count drops to 3. This loop copies min(9, 3) = 3 more, from the advanced
        // offset, and read returns 4.
        for (i in offset until offset + min(needRead, pendingBytes.get())) {
            buf[i] = buffer.receive()
            pendingBytes.decrementAndGet()
            read++
        }

        return read
    }

    // Возвращается, когда актор уже принял продолжение, так что onOpen его не обгонит.
    suspend fun setContinuation(continuation: Continuation<Unit>?) {
        actor.send(SetContinuationOpened(continuation))
    }

    private suspend fun rejectError(error: Throwable) {
        actor.send(RejectContinuationOpened(error))
        // Non-IO errors are wrapped, so a reader's receive always fails with an IOException.
        buffer.close(if (error is IOException) error else IOException(error))
    }

    private suspend fun invalidMessage() {
        actor.send(RejectContinuationOpened(IOException("Invalid message")))
        buffer.close(IOException("Invalid message"))
    }

    private suspend fun sendBytes(bytes: ByteString) {
        // Counted before sending, so the count can briefly exceed what the channel holds.
        pendingBytes.addAndGet(bytes.size)
        for (i in 0 until bytes.size) {
            buffer.send(bytes[i])
        }
    }

    private sealed interface ContinuationOpenedAction

    private class ResumeContinuationOpened : ContinuationOpenedAction

    private data class SetContinuationOpened(val continuation: Continuation<Unit>?) :
        ContinuationOpenedAction

    private data class RejectContinuationOpened(val t: Throwable) : ContinuationOpenedAction
}
