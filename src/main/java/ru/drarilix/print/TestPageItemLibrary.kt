// Library code moved out of TestPageItem.kt: the Huawei GRS client manager and UCS JWS parser,
// Compose's fling velocity (internal FlingCalculator), which shared that merged holder (its
// mark-code holder, classId 6, is ru.drarilix.common.barcode.MarkCodeInfo now). Nothing in the app constructs these variants. Left out of the build.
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
import ru.drarilix.common.preferences.PreferenceViewItem
import ru.drarilix.communication.Assert
import ru.drarilix.print.io.PrinterInterface
import ru.drarilix.print.printer_driver.PrinterDriver

class TestPageItemLibrary {
    private val classId: Int
    val activity: Any?
    var printerDriver: Any? = null
    var printerInterface: Any? = null
    var docPrinter: Any? = null


    constructor(activity: GrsBaseInfo?, printerDriver: a?, printerInterface: g?, docPrinter: c?) {
        classId = 4
        this.activity = activity
        this.printerDriver = printerDriver
        this.printerInterface = printerInterface
        this.docPrinter = docPrinter
    }

    constructor(c: CanvasHolder) {
        classId = 2
        activity = c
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
        } catch (rte: RuntimeException) {
            throw UcsException(
                1012L,
                "Fail to convert jws string to Content, ${rte.message}"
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
}
