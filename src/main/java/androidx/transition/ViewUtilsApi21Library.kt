package androidx.transition

import android.os.Process
import android.text.TextUtils
import android.util.Log
import androidx.viewbinding.ViewBindings
import com.huawei.location.lite.common.log.logwrite.AppLog
import com.huawei.location.lite.common.log.logwrite.LogWrite
import com.huawei.location.lite.common.log.logwrite.LogWriteManager
import com.huawei.location.lite.common.log.logwrite.LogWriteParam
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit
import ru.drarilix.communication.Assert

/**
 * Library code moved here out of ViewUtilsApi21.kt: kotlin-stdlib's Duration packing (it reaches
 * stdlib internals), Compose's IntSize.toSize and the Huawei location SDK's log writer. It stays out of the build.
 */
object ViewUtilsApi21Library {
    /**
     * Low bit 0 marks a nanosecond value, e.g. 5 ns becomes 10.
     */
    @JvmStatic
    fun durationOfNanos(normalMillis: Long): Long = normalMillis shl 1

    /**
     * Low bit 1 marks a millisecond value, e.g. 5 ms becomes 11.
     */
    @JvmStatic
    fun durationOfMillis(normalMillis: Long): Long = (normalMillis shl 1) + 1

    /**
     * Result packs the value and its unit into one Long: in-range times become nanoseconds,
     * larger ones become milliseconds clamped so that shifting left by one still fits in a
     * Long.
     */
    @JvmStatic
    fun toDuration(time: Long, unit: DurationUnit): Long {
        // Largest magnitude still stored in nanoseconds
        val maxNanos = ViewBindings.convertDurationUnitOverflow(4611686018426999999L, DurationUnit.NANOSECONDS, unit)
        if (time in -maxNanos..maxNanos) {
            return durationOfNanos(ViewBindings.convertDurationUnitOverflow(time, unit, DurationUnit.NANOSECONDS))
        } else {
            return durationOfMillis(
                DurationUnit.MILLISECONDS.toTimeUnit().convert(time, unit.toTimeUnit())
                    .coerceIn(-4611686018427387903L, 4611686018427387903L)
            )
        }
    }

    @JvmStatic
    fun e(tag: String, message: String) {
        // Does nothing while log writing is disabled.
        if (!LogWrite.enableWriteLog) {
            return
        }
        val pid = Process.myPid()
        val tid = Process.myTid()
        val manager = LogWriteManager.mInstance
        val log = AppLog("E", AppViewUtilsApi21.compositeTag(pid, tid, tag), message)
        // offer does not block. If the queue is full, the entry is dropped.
        manager.blockingQueue.offer(log)
    }

    @JvmStatic
    fun i(tag: String, message: String) {
        if (!LogWrite.enableWriteLog) {
            return
        }
        val pid = Process.myPid()
        val tid = Process.myTid()
        val manager = LogWriteManager.mInstance
        val log = AppLog("I", AppViewUtilsApi21.compositeTag(pid, tid, tag), message)
        manager.blockingQueue.offer(log)
    }

    /**
     * This method is used to initialize the LogWriteManager component.
     *
     * @param logWriteParam LogWriteParam, for more information, refer [LogWriteParam]
     */
    @JvmStatic
    fun init(logWriteParam: LogWriteParam) {
        val manager = LogWriteManager.mInstance
        // The lock makes concurrent first calls initialise only once.
        synchronized(LogWriteManager.OBJECT_LOCK) {
            if (manager.isInit) {
                Log.i("LogWriteManager", "already init")
                return
            }
            Log.i("LogWriteManager", "first init")
            // Returns without setting isInit, so a later call with a path can still
            // initialise.
            if (TextUtils.isEmpty(logWriteParam.logPath)) {
                Log.i("LogWriteManager", "logPath is empty")
                return
            }
            manager.logPath = logWriteParam.logPath
            manager.perFileSize = logWriteParam.fileSize
            manager.fileMaxNum = logWriteParam.fileNum
            manager.fileExpiredTime = logWriteParam.fileExpiredTime
            val logWrite = LogWrite()
            logWrite.fileInfoMap = ConcurrentHashMap()
            logWrite.logDirPath = null
            manager.logWrite = logWrite
            manager.start()
            // Set only after start(), so a call that returned early leaves the manager
            // uninitialised.
            manager.isInit = true
        }
    }

    /**
     * Reverses IntSize: the high 32 bits are the width and the low 32 bits are the height.
     */
    @JvmStatic
    fun toSize(value: Long) = Assert.Size(value.shr(32).toInt(), (value and 0xFFFFFFFFL).toInt())

}
