/*
 * Acts as a settings-list row that prints a test page, and also as a holder whose untyped fields
 * are filled according to the constructor used. The settings-screen constructor keeps the
 * activity, driver and interface; a click saves the driver and interface settings, then hands an
 * empty document to a DocumentPrinter. The DocumentPrinter's completion callback and any
 * external-app result both go through the docPrinter field. The classId constructor instead fills
 * the fields with containers, or with a byte-buffer queue plus a one-thread dispatcher that read
 * and readBuffer share. Static helpers turn JSON text into string maps.
 */
package ru.drarilix.print

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import com.huawei.hms.framework.common.Logger
import com.huawei.hms.framework.common.StringUtils
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newFixedThreadPoolContext
import org.json.JSONException
import org.json.JSONObject
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.ExpressionEvaluator
import ru.drarilix.common.Log
import ru.drarilix.common.preferences.PreferenceViewItem
import ru.drarilix.communication.Assert
import ru.drarilix.print.io.PrinterInterface
import ru.drarilix.print.printer_driver.PrinterDriver

class TestPageItem : PreferenceViewItem {
    /**
     * 0 for the settings-screen constructor; otherwise chosen by the caller, where 3 selects the
     * container layout.
     */
    private val classId: Int
    /**
     * Holds the settings activity, a ByteBuffer queue or an ArrayMap, depending on the
     * constructor; each method casts it to the type it needs, so calling a method meant for
     * another layout throws ClassCastException.
     */
    val activity: Any?
    var printerDriver: Any? = null
    /**
     * Either the printer interface whose settings onClick saves, a LongSparseArray, or the
     * single-thread dispatcher that read runs on.
     */
    var printerInterface: Any? = null
    /**
     * Set by onClick, or an ArrayMap under classId 3; it is cleared again when printing completes,
     * and while it is null onActivityResult has nothing to notify.
     */
    var docPrinter: Any? = null

    constructor(activity: PrinterSettingsActivity, printerDriver: PrinterDriver?, printerInterface: PrinterInterface?) {
        classId = 0
        this.activity = activity
        this.printerDriver = printerDriver
        this.printerInterface = printerInterface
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
                // Running readBuffer on the one-thread dispatcher keeps queue access serial; the
                // caller resumes with the number of bytes copied.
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
        // At most one buffer is read per call, so the count can be below length even when more
        // buffers are queued; for example, 3 bytes left and a length of 10 returns 3. An empty
        // queue makes buffers[0] throw.
        val count = Math.min(buffers[0].remaining(), length)
        buffers[0].get(byteArray, offset, count)
        // Removing an exhausted buffer lets the next call start on the following one.
        if (buffers[0].remaining() == 0) {
            buffers.removeAt(0)
        }
        return count
    }

    constructor(classId: Int) {
        this.classId = classId
        when (classId) {
            // Only 3 selects the container layout; every other value gets the buffer queue and
            // dispatcher.
            3 -> {
                activity = ArrayMap<Any, Any>()
                printerDriver = SparseArray<Any>()
                printerInterface = LongSparseArray<Any>()
                docPrinter = ArrayMap<Any, Any>()
            }
            else -> {
                activity = ArrayList<ByteBuffer>()

                // Single-threaded dispatcher for buffer operations
                val bufferThreadName = "${TestPageItem::class.java.name}_buffer"
                // One thread, named for example "ru.drarilix.print.TestPageItem_buffer", keeps buffer
                // access serial.
                printerInterface = newFixedThreadPoolContext(1, bufferThreadName)
            }
        }
    }

    override fun getView(): View {
        val pref = (activity as PrinterSettingsActivity)
        // Inflated without a parent, the platform's one-line list item shows the test-page label.
        val view = pref.layoutInflater.inflate(android.R.layout.simple_list_item_1, null)
        val text = view.findViewById<TextView>(android.R.id.text1)
        text.text = pref.getString(R.string.testPage)
        return view
    }

    /**
     * Any result, whatever its codes or data, is forwarded to the current printer.
     */
    override fun onActivityResult(RequestCode : Int, ResultCode : Int, data : Intent?) {
        (docPrinter as DocumentPrinter?)?.onExternalAppFinished()
    }

    companion object {
        /**
         * Returns the object stored under pKey as a string map, with each value converted by
         * toString, so nested objects become JSON text; empty input, a missing key, a non-object
         * value or malformed JSON all yield an empty map.
         */
        @JvmStatic
        fun parseUrlMap(pJsonStr: String?, pKey: String?): HashMap<String, String> {
            val result = HashMap<String, String>()

            if (TextUtils.isEmpty(pJsonStr)) {
                Logger.w("a", "isSpExpire jsonValue from server is null.")
                return result
            }

            try {
                val jsonObject = JSONObject(pJsonStr)
                var pMap: JSONObject? = if (jsonObject.has(pKey)) jsonObject.getJSONObject(pKey) else null
                if (pMap == null) {
                    Logger.w("a", "getServiceNameUrls: paser null from server json data by {%s}.", pKey)
                    return result
                }
                val iteratorKeys = pMap.keys()
                while (iteratorKeys.hasNext()) {
                    val key = iteratorKeys.next()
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

        /**
         * Parses a two-level object, for example {"svc":{"a":"u"}} into svc -> {a -> u}; a
         * top-level value that is not an object throws inside the loop, so entries already added
         * stay and the remaining keys are skipped.
         */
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
                    val value = jsonObject.getJSONObject(key)
                    // Empty keys are skipped, though their value was already read as an object.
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
                    // Pairs with an empty key or empty text are left out; a JSON null value
                    // becomes the text "null" and is kept.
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
        // Driver and interface settings are written into these preferences before the
        // DocumentPrinter is created.
        val printer = PrintAppPreferences(0, activity, true)

        (printerDriver as PrinterDriver).save(printer)
        (printerInterface as PrinterInterface).save(printer)

        // The document reports no rows and sets no variables in any header, footer or row
        // callback.
        docPrinter = DocumentPrinter(activity, object : PrintableDocument {
            override fun getRowCount(): Int = 0
            override fun onComplete() {
                // The printer reference is dropped on the UI thread once printing finishes.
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

        // Failures while starting the print are traced, logged and shown in the activity instead
        // of being propagated.
        try {
            (docPrinter as DocumentPrinter).print(activity.getString(R.string.testPage))
        } catch (e: Exception) {
            Log.trace(e)
            Log.logError(e)
            Log.alertError(activity, e)
        }
    }
}
