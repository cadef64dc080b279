package ru.drarilix.print

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.compose.animation.AndroidFlingSpline
import androidx.compose.animation.FlingCalculator
import androidx.compose.animation.core.AnimationVector
import androidx.compose.ui.graphics.CanvasHolder
import com.huawei.hms.framework.common.Logger
import com.huawei.hms.framework.common.StringUtils
import com.huawei.hms.framework.network.grs.GrsBaseInfo
import com.huawei.hms.framework.network.grs.e.a
import com.huawei.hms.framework.network.grs.e.c
import com.huawei.hms.framework.network.grs.f.b
import com.huawei.hms.framework.network.grs.g.d
import com.huawei.hms.framework.network.grs.g.g
import com.huawei.hms.hatool.i
import com.huawei.hms.hatool.o0
import com.huawei.wisesecurity.ucs.common.exception.UcsException
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.text.MatcherMatchResult
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newFixedThreadPoolContext
import org.json.JSONException
import org.json.JSONObject
import org.tukaani.xz.lzma.State
import ru.drarilix.catalog.app.profile.ProfileKt
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.ExpressionEvaluator
import ru.drarilix.common.Log
import ru.drarilix.common.barcode.MarkCodeParser.MarkCodeType
import ru.drarilix.common.preferences.PreferenceViewItem
import ru.drarilix.communication.Assert
import ru.drarilix.print.io.PrinterInterface
import ru.drarilix.print.printer_driver.PrinterDriver

class TestPageItem : PreferenceViewItem {
    /**
     * Records which constructor built the item. Each variant stores unrelated types in the four
     * untyped fields, so each cast below only holds for the matching variant.
     */
    private val classId: Int
    val activity: Any?
    var printerDriver: Any? = null
    var printerInterface: Any? = null
    var docPrinter: Any? = null

    constructor(activity: PrinterSettingsActivity, printerDriver: PrinterDriver?, printerInterface: PrinterInterface?) {
        classId = 0
        this.activity = activity
        this.printerDriver = printerDriver
        this.printerInterface = printerInterface
    }

    constructor(activity: GrsBaseInfo?, printerDriver: a?, printerInterface: g?, docPrinter: c?) {
        classId = 4
        this.activity = activity
        this.printerDriver = printerDriver
        this.printerInterface = printerInterface
        this.docPrinter = docPrinter
    }

    /*
    * Reads data from the receive buffer on the buffer dispatcher
    *
    * @param byteArray array for writing received data
    * @param offset offset in the byte array
    * @param length length of data
    * */
    suspend fun read(byteArray: ByteArray, offset: Int, length: Int): Int =
        suspendCoroutine<Int> { continuation ->
            GlobalScope.launch(printerInterface as ExecutorCoroutineDispatcher) {
                // Resumes from the single-thread dispatcher made in the classId constructor, so
                // every readBuffer call on the shared buffer list runs one at a time.
                continuation.resume(
                    readBuffer(
                        byteArray,
                        offset,
                        length
                    )
                )
            }
        }

    // Copies data from the first buffer and drops that buffer once it is consumed
    private fun readBuffer(byteArray: ByteArray, offset: Int, length: Int): Int {
        @Suppress("UNCHECKED_CAST")
        val buffers = activity as ArrayList<ByteBuffer>
        // Copies from the head buffer only, so one call never returns more than that buffer holds.
        // With 10 bytes remaining and length 4 it returns 4 and keeps the buffer; a later call
        // with length 8 returns 6 and drops it. The list must not be empty, or indexing the head
        // throws.
        val count = Math.min(buffers[0].remaining(), length)
        buffers[0].get(byteArray, offset, count)
        // get advanced the buffer's position, so a drained buffer is removed and the next read
        // starts on the following one.
        if (buffers[0].remaining() == 0) {
            buffers.removeAt(0)
        }
        return count
    }

    constructor(classId: Int) {
        this.classId = classId
        when (classId) {
            3 -> {
                activity = ArrayMap<Any, Any>()
                printerDriver = SparseArray<Any>()
                printerInterface = LongSparseArray<Any>()
                docPrinter = ArrayMap<Any, Any>()
            }
            else -> {
                // Any classId other than 3 gets a byte buffer queue and its own read dispatcher.
                activity = ArrayList<ByteBuffer>()

                // Single-threaded dispatcher for buffer operations
                val bufferThreadName = "${TestPageItem::class.java.name}_buffer"
                // One thread, named for example "ru.drarilix.print.TestPageItem_buffer", keeps buffer
                // access serial.
                printerInterface = newFixedThreadPoolContext(1, bufferThreadName)
            }
        }
    }

    constructor(c: CanvasHolder) {
        classId = 2
        activity = c
    }

    constructor(raw: String, printerDriver: String?, printerInterface: String?, docPrinter: MarkCodeType?) {
        classId = 6
        activity = raw
        this.printerDriver = printerDriver
        this.printerInterface = printerInterface
        this.docPrinter = docPrinter
    }

    constructor(
        pContent: String?
    ) {
        this.classId = 5
        if (TextUtils.isEmpty(pContent)) {
            throw UcsException(1012L, "ComponentJws is empty.")
        }

        // Trailing empty segments are dropped. Index 0 is the header, 1 the payload and 2 the
        // signature.
        val strArray =
            pContent!!.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()

        // Header
        try {
            val headerBytes: ByteArray =
                    Assert.base64Decode(
                        8,
                        strArray[0]
                    )
            val jsonObject = JSONObject(String(headerBytes, StandardCharsets.UTF_8))

            val certChain =  arrayOfNulls<String>(2)
            // Without x5c this is null, and the call below throws a RuntimeException that becomes
            // a UcsException. A missing second entry reads as an empty string instead.
            val certArray = jsonObject.optJSONArray("x5c")
            certChain[0] = certArray.optString(0)
            certChain[1] = certArray.optString(1)

            val header = o0(0)
            activity = header
            header.a_2 = jsonObject.getString("alg")
            header.b = certChain
        } catch (rte: RuntimeException) {
            throw UcsException(
                1012L,
                "Fail to convert jws string to header, ${rte.message}"
            )
        } catch (je: JSONException) {
            throw UcsException(
                1012L,
                "Fail to convert jws string to header, ${je.message}"
            )
        }

        // Payload
        try {
            val payloadBytes: ByteArray =
                Assert.base64Decode(
                    8,
                    strArray[1]
                )
            val jsonObject =  JSONObject(String(payloadBytes, StandardCharsets.UTF_8))

            val payload = i()
            printerDriver = payload
            payload.b = jsonObject.getString("component")
            // A missing or non-integer version throws JSONException, which becomes a UcsException.
            payload.a = jsonObject.getInt("version")
        } catch (rte: RuntimeException) {
            throw UcsException(
                1012L,
                "Fail to convert jws string to payload, ${rte.message}"
            )
        } catch (je: JSONException) {
            throw UcsException(
                1012L,
                "Fail to convert jws string to payload, ${je.message}"
            )
        }

        // Content
        try {
            printerInterface = Assert.base64Decode(
                8,
                strArray[2]
            )
            // Keeps everything before the last dot as the signed input, so "h.p.s" gives "h.p".
            docPrinter = pContent.substring(0, pContent.lastIndexOf("."))
        } catch (e: UcsException) {
            throw UcsException(
                1012L,
                "Fail to convert jws string to Content, ${e.message}"
            )
        }
    }

    fun getServiceUrl(context: Context, routeType: Int, serverName: String?): String {
        val grsBaseInfo = activity as GrsBaseInfo
        val grsMgr = MatcherMatchResult(context, grsBaseInfo)
        val dsd: d? = (printerInterface as g).a(grsMgr, serverName, docPrinter as c?, routeType)
        // Returns an empty string, not null, when no result is found.
        if (dsd == null) {
            return ""
        }

        // When m() is true, the URL is read from the stored values under the GRS params key, with
        // an empty default.
        return if (dsd.m()) {
            (printerDriver as a).b.a(grsBaseInfo.getGrsParasKey(true, true, context), "")
        } else {
            dsd.g
        }
    }

    /** Velocity of the fling at the given play time, written into the stored velocity vector */
    fun getVelocityFromNanos(
        clock : Long,
        initialValue: AnimationVector,
        initialVelocity: AnimationVector
    ): AnimationVector {
        // The output vector is made once and then reused, so each call overwrites the previous
        // result.
        if (printerInterface as AnimationVector? == null) {
            printerInterface = initialValue.`newVector$animation_core_release`()
        }

        val size = (printerInterface as AnimationVector).`getSize$animation_core_release`()

        for (index in 0 until size) {
            val vec = printerInterface as AnimationVector
            val startVelocity = initialVelocity.`get$animation_core_release`(index)
            // Converts nanoseconds to milliseconds by integer division: 1,500,000,000 ns gives
            // 1500 ms.
            val durationMillis = clock / 1000000L
            val flingInfo = ((activity as CanvasHolder).androidCanvas as FlingCalculator).flingInfo(startVelocity)
            val duration = flingInfo.duration
            val flingResult = AndroidFlingSpline.flingPosition(
                if (duration > 0L) durationMillis.toFloat() / duration else 1.0f
            )
            // Scaling by 1000 turns per-millisecond into per-second. With a distance of 300, a
            // duration of 500 ms and a coefficient of 0.5, the velocity is 300.
            vec.`set$animation_core_release`(
                Math.signum(flingInfo.initialVelocity) * flingResult.velocityCoefficient *
                    flingInfo.distance / duration * 1000.0f,
                index
            )
        }

        return printerInterface as AnimationVector
    }

    override fun getView(): View {
        val pref = (activity as PrinterSettingsActivity)
        val view = pref.layoutInflater.inflate(android.R.layout.simple_list_item_1, null)
        val text = view.findViewById<TextView>(android.R.id.text1)
        text.text = pref.getString(R.string.testPage)
        return view
    }

    fun getUrlsLocal(
        serverName: String?,
        freshTimeStamp: State,
        context: Context
    ): Map<String, String>? {
        val grsMgr =  (printerDriver as a)

        val grsParasKey = (activity as GrsBaseInfo).getGrsParasKey(true, true, context)
        @Suppress("UNCHECKED_CAST")
        val regServerMap = a.f[grsParasKey] as Map<String?, Any?>?
        var urls: MutableMap<String, String>?

        // Get URL from cache
        if (!regServerMap.isNullOrEmpty()) {
                // Check server flush time expiration and query from server
                val grsParasKey = (activity as GrsBaseInfo).getGrsParasKey(true, true, context)
                val regBean = grsMgr.a[grsParasKey] as Long?

                if (ProfileKt.isTimeExpired(regBean)) {
                    // Cached URLs are still returned below; only the state reports that they are
                    // out of date.
                    freshTimeStamp.state = 2
                } else {
                    // Check cache expiration and query from server
                    if (ProfileKt.shouldRefresh(regBean)) {
                        val gs = MatcherMatchResult(context, activity as GrsBaseInfo)
                        // Starts a server query while the current cached entry is used for this
                        // call.
                        grsMgr.d.a(gs, null, serverName, grsMgr.c, -1)
                    }
                    freshTimeStamp.state = 1
                }
                @Suppress("UNCHECKED_CAST")
                urls = regServerMap[serverName] as MutableMap<String, String>?
        } else {
            // The cache is empty, so freshTimeStamp is left as it was and the local file is tried.
            Logger.i("a", "Cache size is: " + a.f.size)
            urls = HashMap<String, String>()
        }

        return if (urls != null && !urls.isEmpty()) {
            Logger.i("a", "GrsClientManager.getUrlsLocal: Get URL from GRS Server Cache")
            urls
        } else {
            // Get URL from local config file
            @Suppress("UNCHECKED_CAST")
            urls = b.a(context.getPackageName()).a(context, printerDriver as a, activity as GrsBaseInfo, serverName, false) as MutableMap<String, String>?
            Logger.i("a", "GrsClientManager.getUrlsLocal: Get URL from Local JSON File")
            // Never returns null, despite the nullable return type.
            urls ?: HashMap<String, String>()
        }
    }

    /**
     * Forwards the result only while a test print is running. onComplete clears docPrinter
     * afterwards.
     */
    override fun onActivityResult(RequestCode : Int, ResultCode : Int, data : Intent?) {
        (docPrinter as DocumentPrinter?)?.onExternalAppFinished()
    }

    override fun toString(): String {
        return when (classId) {
            6 -> {
                var printerType = printerDriver as String?
                if (printerType != null) {
                    val value = printerInterface as String?
                    if (value != null) {
                        // With both set, the result is the driver and interface joined by a space,
                        // for example "A B". Without a driver, raw is returned.
                        return "$printerType $value"
                    }
                }

                if (printerType == null) printerType = activity as String

                printerType
            }
            else -> super.toString()
        }
    }

    companion object {
        @JvmStatic
        fun parseUrlMap(pJsonStr: String?, pKey: String?): HashMap<String, String> {
            val result = HashMap<String, String>()

            if (TextUtils.isEmpty(pJsonStr)) {
                Logger.w("a", "isSpExpire jsonValue from server is null.")
                return result
            }

            try {
                val jsonObject = JSONObject(pJsonStr)
                // A missing key returns an empty map. A key whose value is not an object throws
                // and is logged.
                var pMap: JSONObject? = if (jsonObject.has(pKey)) jsonObject.getJSONObject(pKey) else null
                if (pMap == null) {
                    Logger.w("a", "getServiceNameUrls: paser null from server json data by {%s}.", pKey)
                    return result
                }
                val iteratorKeys = pMap.keys()
                while (iteratorKeys.hasNext()) {
                    val key = iteratorKeys.next()
                    // Every value is stored through toString, so numbers and nested objects become
                    // strings.
                    val value = pMap[key].toString()

                    result[key] = value
                }
            } catch (e: JSONException) {
                Logger.w(
                    "a",
                    "Method{getServiceNameUrls} query url from SP occur an JSONException: %s",
                    StringUtils.anonymizeMessage(e.message))
            }

            return result
        }

        @JvmStatic
        fun parseServicesUrlsMap(
            jsonStr: String?
        ): ConcurrentHashMap<String, ConcurrentHashMap<String, String>> {
            val result = ConcurrentHashMap<String, ConcurrentHashMap<String, String>>(16)
            if (TextUtils.isEmpty(jsonStr)) {
                Logger.v("a", "isSpExpire jsonValue is null.")
                return result
            }

            try {
                val jsonObject = JSONObject(jsonStr)
                val iteratorKeys = jsonObject.keys()
                while (iteratorKeys.hasNext()) {
                    val key = iteratorKeys.next()
                    // A non-object value ends the loop. Entries parsed before it are kept.
                    val value = jsonObject.getJSONObject(key)
                    if (!TextUtils.isEmpty(key)) {
                        result[key] = parseServiceUrls(value)
                    }
                }
            } catch (e: JSONException) {
                Logger.w(
                    "a",
                    "getServicesUrlsMap occur a JSONException: %s",
                    StringUtils.anonymizeMessage(e.message)
                )
            }

            return result
        }

        @JvmStatic
        fun parseServiceUrls(jObj: JSONObject): ConcurrentHashMap<String, String> {
            val result = ConcurrentHashMap<String, String>(16)

            try {
                val iteratorKeys = jObj.keys()
                while (iteratorKeys.hasNext()) {
                    val key = iteratorKeys.next()
                    val value = jObj[key].toString()
                    // Entries with an empty key or an empty value are skipped.
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        result[key] = value
                    }
                }
            } catch (e: JSONException) {
                Logger.w(
                    "a",
                    "getServiceUrls occur a JSONException: %s",
                    StringUtils.anonymizeMessage(e.message)
                )
            }

            return result
        }
    }

    override fun onClick() {
        val activity = this.activity as PrinterSettingsActivity
        // The chosen driver and interface are saved before the DocumentPrinter is created.
        val printer = PrintAppPreferences(0, activity, true)

        (printerDriver as PrinterDriver).save(printer)
        (printerInterface as PrinterInterface).save(printer)

        // The document has no rows, so only the title passed to print is sent.
        docPrinter = DocumentPrinter(activity, object : PrintableDocument {
            override fun getRowCount(): Int = 0
            override fun onComplete() {
                // Cleared on the UI thread so that onActivityResult and later clicks see the same
                // field.
                activity.runOnUiThread { docPrinter = null }
            }
            override fun onStartDocument(evaluator: ExpressionEvaluator?, s: String?) {}
            override fun onStartPage(evaluator: ExpressionEvaluator?) {}
            override fun setDocFooterVariables(evaluator: ExpressionEvaluator?) {}
            override fun setDocHeaderVariables(evaluator: ExpressionEvaluator?) {}
            override fun setDocRowVariables(i: Int, evaluator: ExpressionEvaluator?) {}
            override fun setPageFooterVariables(evaluator: ExpressionEvaluator?) {}
            override fun setPageHeaderVariables(evaluator: ExpressionEvaluator?) {}
        })

        // A failed print is traced, logged and shown to the user, and is not thrown further.
        try {
            (docPrinter as DocumentPrinter).print(activity.getString(R.string.testPage))
        } catch (e: Exception) {
            Log.trace(e)
            Log.logError(e)
            Log.alertError(activity, e)
        }
    }
}
