/*
 * Gathers many unrelated behaviours in one class: the integer classId picks a mode, and delegate
 * holds the object that mode works on. Each method casts delegate to the type its mode expects, so
 * calling it in another mode fails at the cast. Constructors set both fields by opening shared
 * preferences, parsing a JSON config, or building an HTTP client, a key holder, a regex cache or a
 * latch. Later calls read through that object for JSON path lookups, preference access, string
 * encryption, location requests, ZXing alignment search and Reed-Solomon correction, scan and
 * activity callbacks, and a certificate-based header. Several callbacks switch on classId again,
 * so an instance answers each interface only the way its constructor prepared it.
 */
package com.huawei.hmf.tasks.delegates

import android.content.Context
import android.content.SharedPreferences
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.geometry.RectKt
import androidx.navigation.NavArgumentKt
import androidx.work.`CoroutineWorker$$ExternalSyntheticLambda0`
import com.google.gson.Gson
import com.google.i18n.phonenumbers.Phonemetadata
import com.google.i18n.phonenumbers.internal.RegexCache
import com.google.zxing.BarcodeFormat
import com.google.zxing.NotFoundException
import com.google.zxing.Writer
import com.google.zxing.common.BitMatrix
import com.google.zxing.common.reedsolomon.GenericGF
import com.google.zxing.common.reedsolomon.GenericGFPoly
import com.google.zxing.common.reedsolomon.ReedSolomonException
import com.google.zxing.oned.EAN8Writer
import com.google.zxing.pdf417.decoder.ec.ModulusGF
import com.google.zxing.qrcode.detector.AlignmentPattern
import com.google.zxing.qrcode.detector.AlignmentPatternFinder
import com.google.zxing.qrcode.detector.FinderPattern
import com.huawei.agconnect.config.ConfigReader
import com.huawei.agconnect.config.impl.Hex
import com.huawei.agconnect.config.impl.g
import com.huawei.hmf.tasks.OnFailureListener
import com.huawei.hmf.tasks.OnSuccessListener
import com.huawei.hms.core.aidl.IMessageEntity
import com.huawei.hms.location.LocationRequest
import com.huawei.hms.location.entity.activity.ActivityRecognitionResult
import com.huawei.hms.location.entity.activity.DetectedActivity
import com.huawei.hms.support.api.PendingResultImpl
import com.huawei.hms.support.api.entity.location.updates.RequestLocationUpdatesResponse
import com.huawei.hms.support.api.location.common.LocationClientStateManager
import com.huawei.hms.support.api.transport.DatagramTransport
import com.huawei.hms.support.log.HMSLog
import com.huawei.location.RequestLocationUpdatesTaskCall
import com.huawei.location.RequestUpdatesExTaskCall
import com.huawei.location.base.activity.callback.ARCallback
import com.huawei.location.callback.d2
import com.huawei.location.callback.oc
import com.huawei.location.lite.common.config.ConfigManager
import com.huawei.location.lite.common.http.HttpClientReal
import com.huawei.location.lite.common.http.SubmitEx
import com.huawei.location.lite.common.http.interceptor.AGCInterceptor
import com.huawei.location.lite.common.http.interceptor.UcsAuthInterceptor
import com.huawei.location.lite.common.http.request.BaseRequest
import com.huawei.location.lite.common.log.LogLocation
import com.huawei.location.lite.common.plug.ProductId
import com.huawei.location.lite.common.plug.ProductPlugPath
import com.huawei.location.lite.common.security.Vw
import com.huawei.location.lite.common.util.ExecutorUtil
import com.huawei.location.lite.common.util.PreferencesHelper
import com.huawei.location.nlp.api.yn
import com.huawei.location.nlp.scan.LW
import com.huawei.location.router.RouterResponse
import com.huawei.location.router.entity.StatusInfo
import com.huawei.wisesecurity.ucs.common.exception.UcsException
import com.huawei.wisesecurity.ucs.credential.outer.GrsCapability
import com.huawei.wisesecurity.ucs_credential.m0
import com.huawei.wisesecurity.ucs_credential.p
import kotlin.TuplesKt
import kotlin.text.MatcherMatchResult
import kotlin.text.UStringsKt
import okhttp3.Cookie
import okhttp3.Handshake
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okio.ByteString
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import ru.drarilix.common.ui.FieldKt
import ru.drarilix.communication.Assert
import ru.drarilix.multiversion.documents.DocUtil
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.math.BigDecimal
import java.nio.charset.StandardCharsets
import java.security.cert.Certificate
import java.security.cert.CertificateEncodingException
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.EnumMap
import java.util.LinkedHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

class TaskDelegate :
    Writer,
    ConfigReader,
    OnFailureListener,
    OnSuccessListener<Any?>,
    DatagramTransport.a,
    oc,
    ARCallback,
    Vw,
    com.huawei.location.nlp.scan.cell.yn.Vw,
    com.huawei.location.nlp.scan.wifi.FB.yn,
    p {
    /**
     * Selects the mode. The switching methods read 0 (latch released by onSuccess), 7 (config text
     * for toString), 12 and 13 (task-call completion and dispatch), 14 (activity state machine),
     * 23 (cell results) and 29 (certificate header). Any other value takes their else branch. The
     * constructors fix 2, 7 or 17 themselves; the others store whatever number the caller passes.
     */
    @JvmField
    var classId = 0

    /**
     * Object the current mode works on. Its runtime type must match the cast in whichever method
     * is called: JSONObject for getString(id, default), SharedPreferences for the preference
     * helpers, BitMatrix for the finder-pattern methods and GenericGF for decode.
     */
    @JvmField
    var delegate: Any? = null

    /**
     * Sets only the mode; delegate stays null until it is assigned from outside.
     */
    constructor(unused: Char, type: Int) {
        classId = type
    }

    /**
     * Pairs a mode with its object; the caller must pass a value whose type matches the casts in
     * the methods used for that mode.
     */
    constructor(type: Int, value: Any?) {
        classId = type
        delegate = value
    }

    /**
     * Type 9 leaves a SharedPreferences for the file name in delegate. Any other type stores the
     * result of g(context, name, 0 or 1), chosen from a hex-encoded setting read for name.
     */
    constructor(context: Context?, name: String?, type: Int) {
        classId = type
        when (type) {
            // A null context is rejected before anything else because every step below needs it.
            9 -> {
                if (context == null) {
                    throw NullPointerException("context is null!")
                }
                var classContext: Context = context
                // On API 24 and later the file is moved once into device-protected storage, and
                // move_to_de_records remembers per name that the move happened. Later runs then
                // switch to the local context without moving again. If the move fails the flag
                // stays false and the original context is kept, so the move is tried again next
                // time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val local = context.createDeviceProtectedStorageContext()
                    val preferences =
                        local.getSharedPreferences("move_to_de_records", Context.MODE_PRIVATE)
                    val moved = preferences.getBoolean(name, false)
                    if (!moved) {
                        if (local.moveSharedPreferencesFrom(context, name)) {
                            val editor = preferences.edit()
                            editor.putBoolean(name, true)
                            editor.apply()
                            classContext = local
                        }
                    } else {
                        classContext = local
                    }
                }
                // Looks for the existing XML file in the chosen context's shared_prefs directory.
                // A missing file, or any exception (including a null name hitting the !!), leaves
                // backupFile null, so the reflective step is skipped.
                var backupFile: File? = null
                try {
                    backupFile = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        File(
                            classContext.dataDir.toString() + "/shared_prefs",
                            name!! + ".xml"
                        )
                    } else {
                        File(classContext.filesDir.parent + "/shared_prefs", name!! + ".xml")
                    }
                    if (!backupFile.exists()) backupFile = null
                } catch (e: Exception) {
                    HMSLog.w("PushPreferences", "get failed error." + e.message)
                    backupFile = null
                }
                if (null != backupFile) {
                    // Builds the platform's SharedPreferencesImpl directly from that file with
                    // mode 0 through reflection. Any failure, such as a missing class or
                    // constructor, is only logged and leaves delegate null.
                    try {
                        val classSharedPreferences = Class.forName("android.app.SharedPreferencesImpl")
                        val constructor =
                            classSharedPreferences.getDeclaredConstructor(
                                File::class.java,
                                Int::class.javaPrimitiveType
                            )
                        constructor.isAccessible = true
                        delegate = constructor.newInstance(backupFile, 0) as SharedPreferences
                    } catch (e: Exception) {
                        HMSLog.w(
                            "PushPreferences",
                            "get SharedPreferences error." + e.message
                        )
                    }
                }
                // One fallback covers both a missing file and a failed reflective build: the
                // normal Context API on the context chosen above.
                if (delegate == null) {
                    HMSLog.w(
                        "PushPreferences",
                        "get new sharedPreferences failed,start to get from context. "
                    )
                    delegate = classContext.getSharedPreferences(name, Context.MODE_PRIVATE)
                }
            }
            else -> {
                // Reads the value stored for name with the agc_plugin_ prefix and crypto suffix,
                // then decodes it from hex into UTF-8 text. Bad hex or charset errors are logged
                // and leave decoded null.
                var decoded: String? = null
                val encoded = NavArgumentKt.a(context, name, "agc_plugin_", "crypto")
                if (null != encoded) {
                    try {
                        decoded = String(Hex.decodeHexString(encoded), charset("utf-8"))
                    } catch (e: UnsupportedEncodingException) {
                        Log.e("ReaderStrategy", "UnsupportedEncodingException" + e.message)
                    } catch (e: IllegalArgumentException) {
                        Log.e("ReaderStrategy", "UnsupportedEncodingException" + e.message)
                    }
                }
                // Mode 0 is used when nothing was decoded (null or empty) or the device is below
                // API 26; otherwise mode 1 is used.
                delegate = if (TextUtils.isEmpty(decoded) || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    g(context, name, 0)
                } else {
                    g(context, name, 1)
                }
            }
        }
    }

    /**
     * Parses the whole stream into delegate as JSON, using an empty object on null input or on
     * read and parse errors. Then it finds the first appInfos entry whose package_name equals
     * metaName and folds that entry into the config according to configuration_version.
     */
    constructor(inputStream: InputStream?, metaName: String?) {
        classId = 7
        // delegate must be set before the lookup below, because the instance getString called
        // there reads delegate as a JSONObject.
        run {
            var jsonLocal: JSONObject
            if (inputStream != null) {
                try {
                    jsonLocal = JSONObject(TuplesKt.toString(inputStream))
                } catch (e: IOException) {
                    jsonLocal = JSONObject()
                    Log.e("InputStreamReader", "IOException when reading the 'Config' from InputStream.")
                } catch (e: JSONException) {
                    jsonLocal = JSONObject()
                    Log.e("InputStreamReader", "JSONException when reading the 'Config' from InputStream.")
                }
            } else {
                jsonLocal = JSONObject()
            }
            delegate = jsonLocal
        }
        try {
            // A missing appInfos array throws JSONException, which is only logged and leaves the
            // parsed config as it is.
            val jsonArray = (delegate as JSONObject).getJSONArray("appInfos")
            var taget: JSONObject?
            for (i in 0 until jsonArray.length()) {
                taget = jsonArray.getJSONObject(i)
                if (taget.getString("package_name") == metaName) {
                    var tagetJsonObj = taget
                    if (tagetJsonObj != null) {
                        // The leading slash makes getString skip its empty first segment and read
                        // the top-level configuration_version; a missing key gives the empty
                        // default.
                        val configVersionStr = this.getString("/configuration_version", "")
                        var configVersionDecimal = BigDecimal("0.0")
                        // Empty or non-numeric text throws NumberFormatException and keeps 0.0,
                        // which matches neither branch below, so nothing is merged. compareTo
                        // ignores scale, so a stored 2 or 2.00 counts as 2.0.
                        try {
                            configVersionDecimal = BigDecimal.valueOf(configVersionStr!!.toDouble())
                        } catch (e: NumberFormatException) {
                            Log.d("InputStreamReader", "configuration_version to double error")
                        }
                        // Version 2.0 copies only app_id into the top-level client object, which
                        // must already exist or getJSONObject throws JSONException.
                        if (configVersionDecimal.compareTo(BigDecimal("2.0")) == 0) {
                            tagetJsonObj = (delegate as JSONObject).getJSONObject("client")
                            tagetJsonObj.put(
                                "app_id",
                                taget.getString("app_id")
                            )
                        } else if (configVersionDecimal.compareTo(BigDecimal("3.0")) >= 0) {
                            // Version 3.0 or higher merges every field of the entry except
                            // package_name into the root, descending into nested objects. For
                            // example, an entry holding client {app_id: x} sets root.client.app_id
                            // and keeps the other client fields.
                            val keysIterator = taget.keys()
                            while (keysIterator.hasNext()) {
                                val key = keysIterator.next() as String
                                if ("package_name" == key) {
                                    continue
                                }
                                putNestedJson(key, taget.get(key), delegate as JSONObject?)
                            }
                        }
                    }
                    // Only the first matching entry is used.
                    break
                }
            }
        } catch (e: JSONException) {
            Log.d(
                "InputStreamReader",
                "JSONException when reading the 'appInfos' from InputStream."
            )
        }
    }

    /**
     * Builds the object for mode max; the trailing byte only makes this overload the one chosen.
     */
    constructor(max: Int, unused: Byte) {
        classId = max
        // Any mode not listed gets a one-count latch, released by onSuccess in mode 0 and by
        // onFailure in every mode.
        when (max) {
            // Mode 1 wraps a nested TaskDelegate from the single-Int constructor (mode 2, regex
            // cache for 100), which matchNationalNumber relies on.
            1 -> delegate = TaskDelegate(100)
            // Mode 4 keeps the writer that encode hands UPC-A contents to.
            4 -> delegate = EAN8Writer(1)
            5 -> delegate = ModulusGF.PDF417_GF
            17 -> {
                UStringsKt.getContext()
                // Mode 17 builds the HTTP client from default-constructed label results, the same
                // way the CheckLabelsResult constructor does.
                initHttpClient(DocUtil.CheckLabelsResult())
            }
            19 -> delegate = ByteString.Companion(11)
            21 -> {
                // Mode 21 turns a Request.Builder into a holder of four PreferencesHelper stores,
                // placed in its url, method, headers and body fields. The key object built from
                // them goes in tags. decrypt and encrypt later read this builder.
                val builder = Request.Builder(0)
                val rootKeyInstance = PreferencesHelper("LocationCaptainA")
                val workKeyInstance = PreferencesHelper("LocationIronMan")
                val sWorkKeyInstanceExt = PreferencesHelper("LocationCaptainM")
                val s3KeyInstance = PreferencesHelper("LocationJarvis")
                builder.url = rootKeyInstance
                builder.method = workKeyInstance
                builder.headers = sWorkKeyInstanceExt
                builder.body = s3KeyInstance
                // If any one of the four stored values is empty, all four are regenerated together
                // as 32 random bytes in hex, so a partly missing set is replaced as a whole. The
                // fourth check reads the LocationSpiderMan key from the store named
                // LocationJarvis.
                if (rootKeyInstance.getString("LocationCaptainA").isEmpty() ||
                    workKeyInstance.getString("LocationIronMan").isEmpty() ||
                    sWorkKeyInstanceExt.getString("LocationCaptainM").isEmpty() ||
                    s3KeyInstance.getString("LocationSpiderMan").isEmpty()
                ) {
                    LogLocation.i("RootKey", "generate new root and work key")
                    val rootKey = Cookie.Companion.generateSecureRandom(32)
                    rootKeyInstance
                        .saveString("LocationCaptainA", Handshake.Companion.byteArray2HexStr(rootKey))
                    val workKey = Cookie.Companion.generateSecureRandom(32)
                    workKeyInstance
                        .saveString("LocationIronMan", Handshake.Companion.byteArray2HexStr(workKey))
                    val workKeyExt = Cookie.Companion.generateSecureRandom(32)
                    sWorkKeyInstanceExt
                        .saveString("LocationCaptainM", Handshake.Companion.byteArray2HexStr(workKeyExt))
                    val s3Key = Cookie.Companion.generateSecureRandom(32)
                    s3KeyInstance
                        .saveString("LocationSpiderMan", Handshake.Companion.byteArray2HexStr(s3Key))
                }
                // tags receives what m0.newInstance builds from the four stored hex strings; the
                // token step below reads its field a.
                builder.tags = m0.newInstance(
                    rootKeyInstance.getString("LocationCaptainA"),
                    workKeyInstance.getString("LocationIronMan"),
                    sWorkKeyInstanceExt.getString("LocationCaptainM"),
                    s3KeyInstance.getString("LocationSpiderMan")
                )
                // When the LocationJarvis store has no LocationJarvis entry, a 32-character random
                // string is encrypted with a copy of that array and saved. The copy means the
                // encrypt call cannot change the array held in tags.
                if (s3KeyInstance.getString("LocationJarvis").isEmpty()) {
                    val tokenString = Cookie.Companion.generateSecureRandomStr(32)
                    val cipherKey: ByteArray = (builder.tags as m0).a.clone()
                    val AtTokenStr = FieldKt.encrypt(tokenString, cipherKey)
                    s3KeyInstance.saveString("LocationJarvis", AtTokenStr)
                }
                delegate = builder
            }
            else -> delegate = CountDownLatch(1)
        }
    }

    /**
     * Mode 17 with an HTTP client configured from the given label results.
     */
    constructor(result: DocUtil.CheckLabelsResult) {
        classId = 17
        initHttpClient(result)
    }

    /**
     * Wraps a new OkHttp client in HttpClientReal, which newSubmit later hands to each SubmitEx.
     * delegate is assigned before the interceptor list is filled and before httpClient is set.
     */
    private fun initHttpClient(result: DocUtil.CheckLabelsResult) {
        val real = HttpClientReal()
        val insufficientOfMark = result.isInsufficientOfMarks
        val insufficientOfOptionalMarks = result.isInsufficientOfOptionalMarks
        val excessOfMarks = result.isExcessOfMarks
        // Reuses result.message as the interceptor list when it is present; otherwise it starts an
        // empty list with room for 8.
        real.interceptors = (result.message as ArrayList<Interceptor>?) ?: ArrayList(8)
        delegate = real
        // Without isInsufficientOfMarks the other two flags have no effect. With it, the new
        // interceptors are appended after any already in result.message, in the order written.
        if (insufficientOfMark) {
            val interceptors = real.interceptors
            interceptors.add(AGCInterceptor(2))
            if (excessOfMarks) {
                val ucsAuthInterceptor = UcsAuthInterceptor()
                ucsAuthInterceptor.requestTimes = 0
                interceptors.add(ucsAuthInterceptor)
            }
            if (insufficientOfOptionalMarks) {
                interceptors.add(AGCInterceptor(0))
            }
        }
        LogLocation.d()
        // Every client shares HttpClientReal.CONNECTION_POOL and does not retry after a connection
        // failure. It offers HTTP/2 ahead of HTTP/1.1 and gives connect, read and write 10 seconds
        // each.
        val init = OkHttpClient.Builder()
        init.connectionPool(HttpClientReal.CONNECTION_POOL)
        init.retryOnConnectionFailure(false)
        init.protocols(Collections.unmodifiableList(Arrays.asList(
            Protocol.HTTP_2,
            Protocol.HTTP_1_1
        )))
        init.connectTimeout(10000L, TimeUnit.MILLISECONDS)
        init.readTimeout(10000L, TimeUnit.MILLISECONDS)
        init.writeTimeout(10000L, TimeUnit.MILLISECONDS)
        real.httpClient = init.build()
    }

    /**
     * Mode 2 uses an AlertDialog.Builder as a regex cache: size goes into mTheme, and P gets an
     * LRUCache created with size * 4 / 3 + 1 (100 gives 400 / 3 + 1 = 134). getPatternForRegex
     * locks on this builder.
     */
    constructor(size: Int) {
        classId = 2
        val builder = AlertDialog.Builder(7)
        builder.mTheme = size
        builder.P = RegexCache.LRUCache(builder, size * 4 / 3 + 1)
        delegate = builder
    }

    companion object {
        /**
         * Reads the configured geo position type.
         *
         * @return type int, 0 when the config is missing or not a number
         */
        @JvmStatic
        fun getGeoPositionType(): Int {
            val model = ConfigManager.Vw.yn.getConfig("geo_position_type")
            LogLocation.i("ScanTask", "getConfig, model is $model")

            // Example: a config of "2" returns 2, "abc" logs the parse failure and returns 0, and
            // an empty value skips parsing and returns 0.
            var ret = 0
            if (!TextUtils.isEmpty(model)) {
                try {
                    ret = model.toInt()
                } catch (e: NumberFormatException) {
                    ret = 0
                    LogLocation.e("ScanTask", "scan model parse fail, NumberFormatException")
                }
            }
            LogLocation.i("ScanTask", "final model is $ret")
            return ret
        }

        /**
         * Puts the value under the name, merging nested JSON objects key by key.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun putNestedJson(name: String?, value: Any?, jsonObject: JSONObject?) {
            // Any null argument makes the call a no-op, so a null value never removes an existing
            // key.
            if (null == name || null == value || null == jsonObject) {
                return
            }
            // For an object value, the target must already hold an object under name, or
            // getJSONObject throws JSONException. Each key is then merged recursively, so keys
            // absent from value stay in place. Example: merging client {app_id: x} into a root
            // whose client is {id: 1} leaves client {id: 1, app_id: x}.
            if (value is JSONObject) {
                val keysIterator = value.keys()
                while (keysIterator.hasNext()) {
                    val key = keysIterator.next() as String
                    putNestedJson(key, value[key], jsonObject.getJSONObject(name))
                }
                return
            }
            // Non-object values, arrays included, replace whatever was stored under name.
            jsonObject.put(name, value)
        }
    }

    /**
     * Picks a provider name from the request priority and tries a reflective platform request on
     * the nested TaskDelegate, whose delegate must be a LocationManager. It falls back to the
     * public API only after reflection failures. Everything runs while holding the nested object's
     * lock.
     */
    fun requestLocation(requestInfo: com.huawei.location.cache.Vw) {
        // Returns before touching the nested delegate, so yn.yn().Vw is not called for an empty
        // request.
        if (requestInfo.yn == null) {
            LogLocation.i("NLPProvider", "locationRequest is invalid")
            return
        }
        LogLocation.i("NLPProvider", "requestLocation, LocationRequest is " + requestInfo.yn.locationRequest.toString())
        val delegate = this.delegate as TaskDelegate
        val locationRequest = requestInfo.yn
        val workConsumer: d2? = requestInfo.Vw

        synchronized(delegate) {
            // The do-while(true) runs once. Each break jumps to its end, so every exit still
            // reaches the yn.yn().Vw call after the lock is released.
            do {
                if (locationRequest == null || workConsumer == null) {
                    LogLocation.e("NativeNetworkProvider", "requestLocationFromNative, illegal argument")
                    break
                }
                val request = locationRequest.locationRequest
                if (request == null) {
                    LogLocation.e("NativeNetworkProvider", "requestLocationFromNative, illegal argument")
                    break
                }
                // Priorities 100, 102, 104 and 300 all map to the network provider; any other
                // priority leaves the name empty and ends without a request.
                val providerName = when (request.priority) {
                    100, 102, 104, 300 -> "network"
                    else -> ""
                }

                if (TextUtils.isEmpty(providerName)) {
                    break
                }
                // redetermining the minTime and minDistance parameter
                val minTime = Math.min(request.interval, Long.MAX_VALUE)
                // minTime equals the interval unchanged, since no Long exceeds Long.MAX_VALUE; the
                // displacement is capped at Float.MAX_VALUE before being narrowed back to Float.
                val minDistance = Math.min(request.smallestDisplacement.toDouble(), Float.MAX_VALUE.toDouble()).toFloat()
                // The five reflection exceptions fall through to requestLocationByApi below.
                // SecurityException and any other exception end the attempt with no fallback.
                try {
                    delegate.requestLocationNative(workConsumer, request,
                        providerName, minTime, minDistance)
                    break
                } catch (error: ClassNotFoundException) {
                    LogLocation.e("NativeNetworkProvider", "requestLocationByNative ClassNotFoundException")
                } catch (error: IllegalAccessException) {
                    LogLocation.e("NativeNetworkProvider", "requestLocationByNative IllegalAccessException")
                } catch (error: InstantiationException) {
                    LogLocation.e("NativeNetworkProvider", "requestLocationByNative InstantiationException")
                } catch (error: NoSuchMethodException) {
                    LogLocation.e("NativeNetworkProvider", "requestLocationByNative NoSuchMethodException")
                } catch (error: InvocationTargetException) {
                    LogLocation.e("NativeNetworkProvider", "requestLocationByNative InvocationTargetException")
                } catch (error: SecurityException) {
                    LogLocation.e("NativeNetworkProvider", "requestLocationByNative SecurityException")
                    break
                } catch (error: Exception) {
                    LogLocation.e("NativeNetworkProvider", "requestLocationByNative other exception")
                    break
                }

                // Falls back to the public API when the native request failed
                delegate.requestLocationByApi(providerName, minTime, minDistance, workConsumer)
                break
            } while (true)
        }
        // Runs after the lock is released, on every path that passed the first null check.
        yn.yn().Vw(requestInfo.yn)
    }

    @Throws(
        ClassNotFoundException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * Builds an android.location.LocationRequest by reflection, copying expiration time, update
     * count, fastest interval, provider and priority (through setQuality) from the given request.
     * It then registers workConsumer as listener through the LocationManager in delegate.
     */
    fun requestLocationNative(workConsumer: d2, request: LocationRequest,
        name: String,
        minTime: Long,
        minDistance: Float
    ) {
        LogLocation.i("NativeNetworkProvider", "requestLocationByNative begin: $request")
        val locationRequestClass = Class.forName("android.location.LocationRequest")
        var locationRequestInstance =
            locationRequestClass.newInstance()
        // Each setter is invoked on the current instance and its return value becomes the instance
        // for the next call, so the settings are applied in this order.
        locationRequestInstance = locationRequestClass
            .getMethod(
                "createFromDeprecatedProvider", String::class.java, Long::class.java,
                Float::class.java, Boolean::class.java
            )
            .invoke(locationRequestInstance, *arrayOf(name, minTime, minDistance, false))
        locationRequestInstance = locationRequestClass.getMethod("setExpireAt", Long::class.java)
            .invoke(locationRequestInstance, request.expirationTime)
        locationRequestInstance = locationRequestClass.getMethod("setNumUpdates",
            Int::class.java)
            .invoke(locationRequestInstance, request.numUpdates)
        locationRequestInstance = locationRequestClass
            .getMethod("setFastestInterval", Long::class.java)
            .invoke(locationRequestInstance, request.fastestInterval)
        locationRequestInstance = locationRequestClass.getMethod("setProvider",
            String::class.java).invoke(locationRequestInstance, name)
        locationRequestInstance = locationRequestClass.getMethod("setQuality", Int::class.java)
            .invoke(locationRequestInstance, request.priority)
        // Uses the main looper, so updates arrive on the main thread. Exceptions from any step
        // propagate to requestLocation, which chooses the fallback by exception type.
        LocationManager::class.java
            .getMethod("requestLocationUpdates", locationRequestClass, LocationListener::class.java, Looper::class.java)
            .invoke(delegate as LocationManager, locationRequestInstance, workConsumer, Looper.getMainLooper())
    }

    /**
     * Public-API fallback: registers callback for the provider with the given minimum time and
     * distance on the main looper, and logs instead of throwing when registration fails.
     */
    fun requestLocationByApi(request: String, value: Long, value1: Float, callback: d2) {
        var error: String
        LogLocation.i("NativeNetworkProvider",
            "requestLocationByAPI: provider: $request, minTime: $value, minDistance: $value1")
        // The return inside try skips the error log on success; each catch only chooses the
        // message.
        error = try {
            (delegate as LocationManager).requestLocationUpdates(request, value, value1, callback,
                Looper.getMainLooper()
            )
            return
        } catch (e: SecurityException) {
            "deratedRequest SecurityException"
        } catch (e: IllegalArgumentException) {
            "deratedRequest IllegalArgumentException"
        } catch (e: Exception) {
            "deratedRequest other exception"
        }
        LogLocation.e("LocationManagerAdapter", error)
    }

    /**
     * Gets the required server address.
     */
    override fun b(): String? = getGrsUrl("ROOT") + "/tsms/v2/credentials"

    /**
     * Gets the required server address.
     */
    override fun a(): String? = getGrsUrl("CDN") + "tsms/ucscomponent/ucscomponent.jws"

    /**
     * Gets the required server address.
     */
    override fun `a$1`(): String? = getGrsUrl("HA")

    /**
     * Estimates module size from one finder pattern towards the other and back. Each direction
     * spans 7 modules, so a single valid estimate is divided by 7 and two are divided by 14.
     * Example: runs of 28 and 30 pixels give 58 / 14 ≈ 4.14. If both are NaN the result is NaN. A
     * null otherPattern throws at the !!.
     */
    fun calculateModuleSizeOneWay(pattern: FinderPattern, otherPattern: FinderPattern?): Float {
        val moduleSizeEst1 = sizeOfBlackWhiteBlackRunBothWays(pattern.x.toInt(),
            pattern.y.toInt(), otherPattern!!.x.toInt(), otherPattern.y.toInt()
        )
        val moduleSizeEst2 = sizeOfBlackWhiteBlackRunBothWays(otherPattern.x.toInt(),
            otherPattern.y.toInt(), pattern.x.toInt(), pattern.y.toInt()
        )
        return if (java.lang.Float.isNaN(moduleSizeEst1)) {
            moduleSizeEst2 / 7.0f
        } else if (java.lang.Float.isNaN(moduleSizeEst2)) {
            moduleSizeEst1 / 7.0f
        } else {
            // Average them, and divide by 7 since we've counted the width of 3 black modules,
            // and 1 white and 1 black module on either side. Ergo, divide sum by 14.
            (moduleSizeEst1 + moduleSizeEst2) / 14.0f
        }
    }

    /**
     * Measures a black-white-black run from the point towards the target and the same
     * distance in the opposite direction, clipped to the image.
     */
    fun sizeOfBlackWhiteBlackRunBothWays(fromX: Int, fromY: Int, toX: Int, toY: Int): Float {
        // The first run goes from the point towards the target; the second goes the same distance
        // away from it.
        val result = sizeOfBlackWhiteBlackRun(fromX, fromY, toX, toY)
        val image = delegate as BitMatrix

        // Mirror the target point and scale it back into the image if needed
        var scale: Float
        // Example: fromX 10 and toX 30 mirror to -10, so scale = 10 / 20 = 0.5 and otherToX clamps
        // to 0. With fromY 20 and toY 40 the y offset is halved too, giving otherToY = 20 - 20 *
        // 0.5 = 10.
        var otherToX = fromX - (toX - fromX)
        if (otherToX < 0) {
            scale = fromX.toFloat() / (fromX - otherToX)
            otherToX = 0
        } else if (otherToX >= image.width) {
            scale = (image.width - 1 - fromX).toFloat() / (otherToX - fromX)
            otherToX = image.width - 1
        } else {
            scale = 1.0f
        }
        var otherToY = (fromY - (toY - fromY) * scale).toInt()

        // Y clamping works the same way and then rescales the x offset around fromX; with scale 1,
        // otherToX is unchanged.
        scale = 1.0f
        if (otherToY < 0) {
            scale = fromY.toFloat() / (fromY - otherToY)
            otherToY = 0
        } else if (otherToY >= image.height) {
            scale = (image.height - 1 - fromY).toFloat() / (otherToY - fromY)
            otherToY = image.height - 1
        }
        otherToX = ((otherToX - fromX) * scale + fromX).toInt()

        // Both runs count the middle pixel, so subtract one
        return sizeOfBlackWhiteBlackRun(fromX, fromY, otherToX, otherToY) + result - 1.0f
    }

    /**
     * Walks the line from the point towards the target and returns the length of the
     * black-white-black run, or NaN if it is not found.
     */
    fun sizeOfBlackWhiteBlackRun(fromX: Int, fromY: Int, toX: Int, toY: Int): Float {
        var startX = fromX
        var startY = fromY
        var endX = toX
        var endY = toY
        // Walk along the longer axis; swap coordinates when the line is steep
        val steep = Math.abs(toY - fromY) > Math.abs(toX - fromX)
        if (steep) {
            startX = fromY
            startY = fromX
            endX = toY
            endY = toX
        }
        // Bresenham stepping: error starts at -dx / 2 and gains dy per step, and y advances each
        // time error turns positive. Example: from (0,0) to (4,2) gives dx 4, dy 2 and error -2,
        // so y steps after x = 1 and after x = 3.
        val dx = Math.abs(endX - startX)
        val dy = Math.abs(endY - startY)
        var error = -dx / 2
        val xStep = if (startX < endX) 1 else -1
        val yStep = if (startY < endY) 1 else -1

        // 0: in first black, 1: in white, 2: in second black
        var state = 0
        // The loop stops one past endX, so the end pixel itself is examined.
        val xLimit = endX + xStep
        var x = startX
        var y = startY
        while (x != xLimit) {
            val realX = if (steep) y else x
            val realY = if (steep) x else y
            // A pixel advances the state when its colour differs from the current run: white ends
            // the first black run, and black ends the white run. The white pixel that ends the
            // second black run returns the distance to that pixel.
            if ((state == 1) == (delegate as BitMatrix).get(realX, realY)) {
                if (state == 2) {
                    val diffX = x - startX
                    val diffY = y - startY
                    return Math.sqrt((diffY * diffY + diffX * diffX).toDouble()).toFloat()
                }
                state++
            }
            error += dy
            if (error > 0) {
                // Reaching endY before x finishes ends the walk early.
                if (y == endY) {
                    break
                }
                y += yStep
                error -= dx
            }
            x += xStep
        }
        // The second black run reaches the end of the line
        if (state == 2) {
            // Measured to xLimit, one step past the end on the long axis; in steep mode these are
            // the swapped coordinates.
            val diffX = xLimit - startX
            val diffY = endY - startY
            return Math.sqrt((diffY * diffY + diffX * diffX).toDouble()).toFloat()
        }
        // NaN tells calculateModuleSizeOneWay to use the other direction's estimate alone.
        return Float.NaN
    }

    /**
     * Searches a box of plus or minus allowanceFactor * overallEstModuleSize pixels around the
     * estimate, clipped to the image; a side shorter than 3 module sizes throws NotFoundException.
     * Example: module size 3 and factor 4 give allowance 12, so an estimate of (50, 60) covers x
     * 38..62 and y 48..72 in a large enough image.
     */
    @Throws(NotFoundException::class)
    fun findAlignmentInRegion(
        overallEstModuleSize: Float,
        estAlignmentX: Int,
        estAlignmentY: Int,
        allowanceFactor: Float
    ): AlignmentPattern {
        val allowance = (allowanceFactor * overallEstModuleSize).toInt()
        val alignmentAreaLeftX = Math.max(0, estAlignmentX - allowance)
        val image = delegate as BitMatrix
        val alignmentAreaWidth = Math.min(image.width - 1, estAlignmentX + allowance) - alignmentAreaLeftX
        val minArea = 3.0f * overallEstModuleSize
        if (alignmentAreaWidth < minArea) {
            throw NotFoundException.INSTANCE
        }
        val alignmentAreaTopY = Math.max(0, estAlignmentY - allowance)
        val alignmentAreaHeight = Math.min(image.height - 1, estAlignmentY + allowance) - alignmentAreaTopY
        if (alignmentAreaHeight < minArea) {
            throw NotFoundException.INSTANCE
        }
        val finder = AlignmentPatternFinder(image, alignmentAreaLeftX, alignmentAreaTopY,
            alignmentAreaWidth, alignmentAreaHeight, overallEstModuleSize)
        val startX = finder.startX
        val maxJ = finder.width + startX
        val height = finder.height
        val middleI = height / 2 + finder.startY
        // Holds the white, black and white run lengths of the current row inside the area.
        val stateCount = IntArray(3)
        // Rows go outward from the middle: iGen 0, 1, 2 and 3 give offsets 0, -1, +1 and -2, so
        // rows nearest the estimate are tried first.
        for (iGen in 0 until height) {
            // Scan rows alternately below and above the middle row
            val i = (if (iGen and 1 == 0) (iGen + 1) / 2 else -((iGen + 1) / 2)) + middleI
            stateCount[0] = 0
            stateCount[1] = 0
            stateCount[2] = 0
            var j = startX
            // Skip the leading white pixels
            while (j < maxJ && !finder.image.get(j, i)) {
                j++
            }
            var currentState = 0
            // A black pixel during the trailing white run (state 2) completes a white-black-white
            // triple, which is checked. The counts then shift, so the last white becomes the first
            // and this pixel starts the new black run.
            while (j < maxJ) {
                if (finder.image.get(j, i)) {
                    if (currentState == 1) {
                        stateCount[1]++
                    } else if (currentState == 2) {
                        if (finder.foundPatternCross(stateCount)) {
                            val confirmed = finder.handlePossibleCenter(i, j, stateCount)
                            if (confirmed != null) {
                                return confirmed
                            }
                        }
                        stateCount[0] = stateCount[2]
                        stateCount[1] = 1
                        stateCount[2] = 0
                        currentState = 1
                    } else {
                        // Reached only in state 0; right after the skipped leading whites, the
                        // first black pixel starts the middle run here.
                        currentState++
                        stateCount[currentState]++
                    }
                } else {
                    // A white pixel in state 1 ends the black run; in states 0 and 2 it extends
                    // the current white count.
                    if (currentState == 1) {
                        currentState++
                    }
                    stateCount[currentState]++
                }
                j++
            }
            // A pattern touching the right edge of the area is checked with maxJ as its end
            // column.
            if (finder.foundPatternCross(stateCount)) {
                val confirmed = finder.handlePossibleCenter(i, maxJ, stateCount)
                if (confirmed != null) {
                    return confirmed
                }
            }
        }
        // With no confirmed center, the first candidate the finder stored is returned; with none
        // at all it throws.
        val possibleCenters = finder.possibleCenters
        if (possibleCenters.isEmpty()) {
            throw NotFoundException.INSTANCE
        }
        return possibleCenters[0] as AlignmentPattern
    }

    /**
     * Corrects received in place using twoS check symbols over the GenericGF in delegate. It
     * returns unchanged when every syndrome is zero and throws ReedSolomonException when the
     * errors cannot be located. Empty input throws IllegalArgumentException.
     */
    @Throws(ReedSolomonException::class)
    fun decode(received: IntArray, twoS: Int) {
        if (received.size == 0) {
            throw IllegalArgumentException()
        }
        val field = this.delegate as GenericGF
        val poly = GenericGFPoly(field, received)
        val syndromeCoefficients = IntArray(twoS)
        var noError = true
        for (i in 0 until twoS) {
            // Syndrome i evaluates the codeword at alpha^(i + generatorBase) and is stored in
            // reverse order, so the polynomial built next has its highest-degree coefficient
            // first.
            val eval = poly.evaluateAt(field.expTable[i + field.generatorBase])
            syndromeCoefficients[twoS - 1 - i] = eval
            if (eval != 0) {
                noError = false
            }
        }
        if (noError) {
            return
        }
        val syndrome = GenericGFPoly(field, syndromeCoefficients)
        // The Euclidean step starts from x^twoS and the syndrome polynomial and returns sigma, the
        // error locator, and omega, the error evaluator.
        val sigmaOmega = runEuclideanAlgorithm(field.buildMonomial(twoS, 1), syndrome, twoS)
        val sigma = sigmaOmega[0]
        val omega = sigmaOmega[1]
        val errorLocations = findErrorLocations(sigma)
        val errorMagnitudes = findErrorMagnitudes(omega, errorLocations)
        for (i in errorLocations.indices) {
            // Positions count from the end of the array: with 26 symbols and a location whose log
            // is 3, index 26 - 1 - 3 = 22 gets the magnitude XORed in. A location before the array
            // start throws.
            val position = received.size - 1 - field.log(errorLocations[i])
            if (position < 0) {
                throw ReedSolomonException("Bad error location")
            }
            received[position] = received[position] xor errorMagnitudes[i]
        }
    }

    /**
     * Extended Euclid over polynomials: it divides repeatedly until the remainder degree falls
     * below twoS / 2, tracking the cofactor t. Then it scales t and the remainder by the inverse
     * of t(0), so sigma(0) becomes 1.
     */
    @Throws(ReedSolomonException::class)
    private fun runEuclideanAlgorithm(
        a: GenericGFPoly, b: GenericGFPoly,
        twoS: Int
    ): Array<GenericGFPoly> {
        // Assume a's degree is >= b's
        var aLoc = a
        var bLoc = b
        if (aLoc.degree < bLoc.degree) {
            val temp = aLoc
            aLoc = bLoc
            bLoc = temp
        }
        val field = delegate as GenericGF
        var rLast = aLoc
        var r = bLoc
        var tLast = field.zero
        var t = field.one

        // Run Euclidean algorithm until r's degree is less than R/2
        while (r.degree >= twoS / 2) {
            val rPrevious = rLast
            val tPrevious = tLast
            rLast = r
            tLast = t

            // A zero divisor cannot be divided by, so decoding fails here.
            if (rLast.isZero) {
                throw ReedSolomonException("r_{i-1} was zero")
            }

            // Divide rPrevious by rLast: quotient goes to qR, remainder to r
            r = rPrevious
            var qR = field.zero
            val qC = rLast.getCoefficient(rLast.degree)
            val qCInverse = field.inverse(qC)

            // Long division: each pass cancels the leading term of r using the inverse of rLast's
            // leading coefficient. In GF(2^n), addOrSubtract serves for both operations.
            while (r.degree >= rLast.degree && !r.isZero) {
                val qR_deg = r.degree - rLast.degree
                val qR_coeff = field.multiply(r.getCoefficient(r.degree), qCInverse)
                val term = field.buildMonomial(qR_deg, qR_coeff)
                qR = qR.addOrSubtract(term)
                r = r.addOrSubtract(rLast.multiplyByMonomial(qR_deg, qR_coeff))
            }
            val mt = qR.multiply(tLast)
            // The new cofactor is t = q * tLast + tPrevious, with addition and subtraction the
            // same in this field.
            t = mt.addOrSubtract(tPrevious)
            if (r.degree >= rLast.degree) {
                throw IllegalStateException("Division algorithm failed to reduce polynomial?")
            }
        }

        val sigmaTildeAtZero = t.getCoefficient(0)
        // A zero constant term has no inverse, so normalisation and decoding stop.
        if (sigmaTildeAtZero == 0) {
            throw ReedSolomonException("sigmaTilde(0) was zero")
        }

        // normalize
        val inverse = field.inverse(sigmaTildeAtZero)
        val sigma = t.multiply(inverse)
        val omega = r.multiply(inverse)
        return arrayOf<GenericGFPoly>(sigma, omega)
    }

    /**
     * Only logs; no scan state is changed.
     */
    override fun onFail() {
        LogLocation.i("OnlyWifi", "wifi scan fail, code is 10000")
    }

    @Throws(ReedSolomonException::class)
    private fun findErrorLocations(errorLocator: GenericGFPoly): IntArray {
        val field = delegate as GenericGF

        val numErrors = errorLocator.degree
        if (numErrors == 1) { // shortcut
            return intArrayOf(errorLocator.getCoefficient(1))
        }
        val result = IntArray(numErrors)
        var e = 0
        var i = 1
        // Stops as soon as numErrors roots are found.
        while (i < field.size && e < numErrors) {
            if (errorLocator.evaluateAt(i) == 0) {
                result[e] = field.inverse(i)
                e++
            }
            i++
        }
        if (e != numErrors) {
            throw ReedSolomonException("Error locator degree does not match number of roots")
        }
        return result
    }

    /**
     * Forney formula: for each location X_i, magnitude = omega(X_i^-1) / product over j ≠ i of (1
     * + X_j * X_i^-1). The result is multiplied by X_i^-1 once more when generatorBase is not 0.
     */
    private fun findErrorMagnitudes(errorEvaluator: GenericGFPoly, errorLocations: IntArray): IntArray {
        val field = delegate as GenericGF

        val errorLocatorDegree = errorLocations.size
        val errorMagnitudes = IntArray(errorLocatorDegree)
        for (i in 0 until errorLocatorDegree) {
            val xiInverse = field.inverse(errorLocations[i])
            // Compute the product
            var denominator = 1
            for (j in 0 until errorLocatorDegree) {
                if (i != j) {
                    // Adds 1 in GF(2^n) by flipping the lowest bit
                    val term = field.multiply(errorLocations[j], xiInverse)
                    // Example: term 6 becomes 7 and term 7 becomes 6, the same as term XOR 1.
                    val termPlus1 = if (term and 0x1 == 0) term or 1 else term and 1.inv()
                    denominator = field.multiply(denominator, termPlus1)
                }
            }
            errorMagnitudes[i] = field.multiply(errorEvaluator.evaluateAt(xiInverse),
                field.inverse(denominator))
            if (field.generatorBase != 0) {
                errorMagnitudes[i] = field.multiply(errorMagnitudes[i], xiInverse)
            }
        }
        return errorMagnitudes
    }

    /**
     * Only UPC_A is accepted; any other format, null included, throws IllegalArgumentException.
     * Example: "036000291452" is passed on as the EAN-13 contents "0036000291452", with the same
     * size and hints.
     */
    override fun encode(
        contents: String?,
        format: BarcodeFormat?,
        width: Int,
        height: Int,
        hints: EnumMap<*, *>?
    ): BitMatrix {
        if (format != BarcodeFormat.UPC_A) {
            throw IllegalArgumentException("Can only encode UPC-A, but got " + format.toString())
        }
        // UPC-A is encoded as EAN-13 with a leading zero
        return (delegate as EAN8Writer).encode("0" + contents, BarcodeFormat.EAN_13, width, height, hints)
    }

    /**
     * Mode 0 releases the latch created by the (max, Byte) constructor. Every other mode treats
     * delegate as LocationClientStateManager, drops pending message 1002 from its handler and sets
     * the shared instance's resend state to 0.
     */
    override fun onSuccess(data: Any?) {
        when (classId) {
            0 -> (delegate as CountDownLatch).countDown()
            else -> {
                HMSLog.i("LocationClientStateManager", "task request onSuccess")
                (delegate as LocationClientStateManager).handler.removeMessages(1002)
                LocationClientStateManager.getInstance().setResendState(0)
            }
        }
    }

    /**
     * Releases the latch without checking classId, so delegate must be a CountDownLatch whenever
     * this is called.
     */
    override fun onFailure(e: Exception?) {
        (delegate as CountDownLatch).countDown()
    }

    /**
     * Uses the key holder built in mode 21. Empty input returns an empty string. A null holder or
     * any decryption exception is logged and also returns empty, so an empty result covers both
     * cases. Null data throws at the !!.
     */
    override fun decrypt(data: String?, extra: String?): String {
        val rootKey = delegate as Request.Builder?
        val error: String
        if (rootKey != null) {
            if (data!!.isEmpty()) {
                return ""
            }
            error = "AesCbc decrypt failed"
            try {
                return FieldKt.decrypt(data, rootKey.yn())
            } catch (e: Exception) {
            }
        } else {
            error = "rootKey is null"
        }
        LogLocation.e("ACECipher", error)
        return ""
    }

    /**
     * Mirrors decrypt with the same key from rootKey.yn(): empty input, a null holder and any
     * exception all return an empty string.
     */
    override fun encrypt(data: String?, extra: String?): String {
        val rootKey = delegate as Request.Builder?
        val error: String
        if (rootKey != null) {
            if (data!!.isEmpty()) {
                return ""
            }
            error = "AesCbc encrypt failed"
            try {
                return FieldKt.encrypt(data, rootKey.yn())
            } catch (e: Exception) {
            }
        } else {
            error = "rootKey is null"
        }
        LogLocation.e("ACECipher", error)
        return ""
    }

    /**
     * Modes 12 and 13 complete their task call with a Gson-serialised empty
     * RequestLocationUpdatesResponse and status (0, 0, "success"). Any other mode reads G3 from
     * delegate and, when it is false, queues a task on the shared executor.
     */
    override fun yn() {
        when (classId) {
            12 -> (delegate as RequestLocationUpdatesTaskCall).onComplete(
                RouterResponse(Gson().toJson(RequestLocationUpdatesResponse()), StatusInfo(0, 0, "success"))
            )

            13 -> (delegate as RequestUpdatesExTaskCall).onComplete(
                RouterResponse(Gson().toJson(RequestLocationUpdatesResponse()), StatusInfo(0, 0, "success"))
            )

            else -> {
                val tempYn = delegate as yn?
                if (!tempYn!!.G3) {
                    LogLocation.i("NLPClient", "isCacheAvailable is false, do request")
                    ExecutorUtil.ExecutorsHolder.INSTANCE.execute(
                        `CoroutineWorker$$ExternalSyntheticLambda0`(21, this)
                    )
                }
            }
        }
    }

    /**
     * Walks a slash-separated path through the JSON config, skipping the first segment, and
     * returns the last value's toString. Example: "/client/app_id" splits into "", "client" and
     * "app_id" and reads root.client.app_id. A trailing "/", a one-segment path, a missing key or
     * a non-object along the way all return defaultValue.
     */
    override fun getString(id: String, defaultValue: String?): String? {
        if (id.endsWith("/")) {
            // No value will be returned if path ends with "/".
            return defaultValue
        }
        val items = id.split("/".toRegex()).dropLastWhile { it.isEmpty() }
        try {
            var jsonObjLoc = this.delegate as JSONObject
            for (i in 1 until items.size) {
                if (i == items.size - 1) {
                    return jsonObjLoc[items[i]].toString()
                }
                jsonObjLoc = jsonObjLoc.getJSONObject(items[i])
            }
        } catch (e: JSONException) {
            Log.w("InputStreamReader", "JSONException when reading 'path': $id")
        }
        return defaultValue
    }

    /**
     * Gets the server address of the given type from GRS.
     */
    fun getGrsUrl(serverType: String): String? {
        // Synchronous lookup through the GrsCapability in delegate for a fixed service name; the
        // result, possibly null, is logged and returned.
        val url = (delegate as GrsCapability).synGetGrsUrl("com.huawei.tsms", serverType)
        RectKt.i("OuterGrsUrlImpl", "synGetGrsUrl : {0}", url)
        return url
    }

    /**
     * Mode 23 handles cell results and every other mode handles Wi-Fi results. Both cast delegate
     * to the same scanner type, and on new data both set its d2 to false and call yn() on its yn
     * field.
     */
    override fun yn(readings: MutableList<Any?>?) {
        when (classId) {
            23 -> {
                // The cell path accepts null or empty input and only logs; otherwise the list
                // converted by Vw(readings) goes to dC().yn.
                if (readings != null && readings.isNotEmpty()) {
                    LogLocation.i("OnlyCell", "cell scan success, result size is " + readings.size)
                    com.huawei.location.nlp.logic.yn.dC().yn(
                        (delegate as com.huawei.location.nlp.scan.cell.Vw).Vw(readings)
                    )
                    (delegate as com.huawei.location.nlp.scan.cell.Vw).d2 = false
                    (delegate as com.huawei.location.nlp.scan.cell.Vw).yn.yn()
                } else {
                    LogLocation.e("OnlyCell", "scan cell success, cellInfoList is empty")
                }
            }
            else -> {
                // The Wi-Fi path throws on null readings because of the !!.
                if (readings!!.isEmpty()) {
                    LogLocation.e("OnlyWifi", "scan wifi success, scanResultList is empty")
                } else {
                    val scanner = delegate as com.huawei.location.nlp.scan.cell.Vw
                    // LW.yn returns a pair: its second part is the list that is checked and
                    // cached, and its first part is the Long stored as d2 on the dC() object.
                    val result = LW.yn(readings)
                    val scanResultList = result.second as List<Any?>
                    if (scanResultList.size < 1) {
                        LogLocation.e("OnlyWifi", "handlerWifiScanFail, filterResult is empty")
                    } else {
                        // The cached values on dC() and the scanner are updated only when
                        // LW.yn(list, E5) returns false. A true result is treated, as the log
                        // says, as matching the cache and is dropped.
                        if (!LW.yn(scanResultList, com.huawei.location.nlp.logic.yn.dC().E5)) {
                            val client = com.huawei.location.nlp.logic.yn.dC()
                            client.d2 = result.first as Long
                            client.E5 = result.second as List<Any?>
                            scanner.d2 = false
                            scanner.yn.yn()
                        } else {
                            LogLocation.e(
                                "OnlyWifi", "The Wi-Fi scanning result is the same as that in the cache."
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * getPatternForRegex
     *
     * @param regex is regex value
     * @return the cached Pattern, compiled and cached on first use
     */
    fun getPatternForRegex(regex: String): Pattern {
        // Only the lookup runs under the lock; compiling and storing happen outside it, so two
        // threads missing the same regex may both compile it, and the later put replaces the
        // earlier one.
        var pattern: Pattern?
        val lock = (delegate as AlertDialog.Builder)
        synchronized(lock) {
            pattern = (lock.P as Map<*, *>)[regex] as Pattern?
        }
        if (pattern == null) {
            pattern = Pattern.compile(regex)
            (delegate as AlertDialog.Builder).put(regex, pattern)
        }
        return pattern!!
    }

    /**
     * matchNationalNumber
     *
     * @param number the phoneNumber
     * @param numberDesc the PhoneNumberDesc
     * @return true if the whole number matches the national number pattern
     */
    fun matchNationalNumber(number: CharSequence, numberDesc: Phonemetadata.PhoneNumberDesc): Boolean {
        val nationalNumberPattern = numberDesc.getNationalNumberPattern()
        val length = nationalNumberPattern.length
        // An empty pattern returns false without compiling anything.
        if (length == 0) {
            return false
        }
        // The nested TaskDelegate from mode 1 supplies the cached Pattern.
        val pattern = (delegate as TaskDelegate).getPatternForRegex(nationalNumberPattern)
        val m = pattern.matcher(number)
        // lookingAt tests a prefix and matches then requires the whole number: "123" against \d{2}
        // passes lookingAt but fails matches.
        return if (m.lookingAt()) m.matches() else false
    }

    /**
     * New Submit , This is real request operation
     *
     * @param baseRequest basereuqest
     * @return returnSubmitEx Instance
     */
    fun newSubmit(baseRequest: BaseRequest): SubmitEx {
        // Requires mode 17, so that delegate is the HttpClientReal built by initHttpClient.
        return SubmitEx(baseRequest, delegate as HttpClientReal)
    }

    /**
     * Uses three parts of the MatcherMatchResult in delegate: groupValues_ as a map from product
     * id to class-name lists, groups as a cache of instances by class name, and matcher as the
     * required base Class. The id map is filled once from ProductId. Each class listed for id 102
     * is then loaded, instantiated and cached.
     */
    fun startFunction() {
        val matchResult = delegate as MatcherMatchResult
        val productMapHashMap = matchResult.groupValues_ as LinkedHashMap<Int, List<String>>
        if (productMapHashMap.isEmpty()) { // 使用反射扫描ProductId中的参数，获取相关路径
            val varList: Array<Field> = ProductId::class.java.declaredFields
            try {
                var index = 0
                // The scan stops at the first field that is not an Int, lacks ProductPlugPath or
                // has no paths; fields after it are not read.
                while (index < varList.size) {
                    val variable = varList[index]
                    val path = variable.getAnnotation(ProductPlugPath::class.java)
                    val fieldName: String = variable.name
                    if (variable.get(fieldName) !is Int || path == null) {
                        break
                    }
                    val paths = path.paths
                    if (paths == null || paths.isEmpty()) {
                        break
                    }
                    if (variable.get(fieldName) is Int) {
                        productMapHashMap[variable.get(fieldName) as Int] = listOf(*paths)
                    }
                    index++
                }
            } catch (e: IllegalAccessException) {
                LogLocation.e("PluginServiceLoader", "parserProductId")
            }
        }
        val providers = ArrayList<Any?>()
        // Only the class names for product id 102 are loaded here.
        val providerNames = productMapHashMap[102]
        if (providerNames != null && providerNames.isNotEmpty()) {
            for (providerName in providerNames) {
                val providerMap =
                    matchResult.groups as LinkedHashMap<String, Any?>
                // A cached instance is reused; a cached null looks the same as a missing key, so
                // such names are loaded again.
                var provider = providerMap[providerName]
                if (provider == null) {
                    val providerClass: Class<*>? = try {
                        Class.forName(providerName)
                    } catch (e: ClassNotFoundException) {
                        // A missing class is logged and ends up cached as null.
                        LogLocation.e("PluginServiceLoader", "Provider $providerName not found")
                        null
                    }
                    val spi = matchResult.matcher as Class<*>
                    if (providerClass != null && !spi.isAssignableFrom(providerClass)) {
                        LogLocation.e(
                            "PluginServiceLoader", "Provider $providerName not a subtype"
                        )
                    }
                    provider = null
                    if (providerClass != null) {
                        try {
                            // newInstance needs an accessible no-argument constructor; these two
                            // failures are logged and leave provider null.
                            provider = spi.cast(providerClass.newInstance())
                        } catch (e: IllegalAccessException) {
                            LogLocation.e(
                                "PluginServiceLoader",
                                "Provider$providerName IllegalAccessException "
                            )
                        } catch (e: InstantiationException) {
                            LogLocation.e(
                                "PluginServiceLoader",
                                "Provider" + providerName + " InstantiationException "
                            )
                        }
                    }
                    providerMap[providerName] = provider
                }
                providers.add(provider)
            }
        }
        if (providers.isEmpty()) {
            return
        }
        val iterator: Iterator<Any?> = providers.iterator()
        if (iterator.hasNext()) {
            iterator.next()
            throw NullPointerException()
        }
    }

    /**
     * getBoolean
     *
     * @param key key is in sp
     * @return return value by key in sp (default value is false)
     */
    fun getBoolean(key: String?): Boolean {
        val result: Boolean
        // All four preference helpers accept a null delegate and return a default instead of
        // throwing: false here, "" from getString, false from saveString, and nothing removed.
        if (delegate as SharedPreferences? != null) {
            result = (delegate as SharedPreferences?)!!.getBoolean(key, false)
        } else {
            result = false
        }
        return result
    }

    /**
     * getString
     *
     * @param key key is in sp
     * @return return value by key in sp
     */
    fun getString(key: String?): String? {
        return if (delegate as SharedPreferences? != null) {
            (delegate as SharedPreferences?)!!.getString(key, "")
        } else ""
    }

    /**
     * saveString
     *
     * @param key key
     * @param value value
     * @return isSuccess
     */
    fun saveString(key: String?, value: String?): Boolean {
        if (delegate as SharedPreferences? == null) {
            return false
        }
        val editor = (delegate as SharedPreferences).edit()
        return if (editor != null) {
            // commit writes synchronously and returns whether the write succeeded, which is what
            // saveString reports.
            editor.putString(key, value).commit()
        } else false
    }

    /**
     * removeKey
     *
     * @param key key is be removed
     */
    fun removeKey(key: String?) {
        if (delegate as SharedPreferences? == null) {
            return
        }
        // Only an existing key is removed, so no editor is opened for a missing one.
        if ((delegate as SharedPreferences).contains(key)) {
            val editor = (delegate as SharedPreferences).edit()
            editor?.remove(key)?.commit()
        }
    }

    override fun onActivityRecognition(result: ActivityRecognitionResult?) {
        when (classId) {
            14 -> {
                // Mode 14 stores the latest list on the model and debounces changes. Vw is the
                // reported status (-2 before any result), and a different activity must lead 10
                // readings in a row as LW before it replaces Vw. A null result throws at the !!.
                val list = result!!.probableActivities
                val activityModel = delegate as com.huawei.location.activity.model.yn
                activityModel.yn = list
                val activityList = activityModel.yn
                if (activityList == null) {
                    LogLocation.e("ATProvider", "detectedActivities is null.")
                } else {
                    // The strict comparison keeps the earlier entry on equal confidence; if no
                    // entry qualifies, the type stays -1.
                    var probableActivityType = -1
                    var probableActivityConfidence = -1
                    for (i in activityList.indices) {
                        val probableActivity = activityList[i] as DetectedActivity

                        // Type 2 is left out when picking the most confident activity
                        if (probableActivity.type != 2) {
                            if (probableActivity.confidence > probableActivityConfidence) {
                                probableActivityType = probableActivity.type
                                probableActivityConfidence = probableActivity.confidence
                            }
                        }
                    }
                    LogLocation.i("ATProvider", " GET NEW RESULT : $probableActivityType" + " currentStatus is : ${activityModel.Vw}")
                    activityModel.FB = probableActivityType
                    val currentStatus = activityModel.Vw

                    when {

                        // On the first result ever, the status is adopted immediately and reported
                        // with yn(type, 1).
                        currentStatus == -2 -> {
                            activityModel.Vw = probableActivityType
                            activityModel.yn(probableActivityType, 1)
                        }

                        // A reading equal to the reported status while a change is pending (dC !=
                        // 0) counts in zp; 10 of them cancel the change by clearing the counters,
                        // and LW is left as it is.
                        probableActivityType == currentStatus -> {
                            if (activityModel.dC != 0) {
                                activityModel.zp++
                                if (activityModel.zp >= 10) {
                                    activityModel.dC = 0
                                    activityModel.E5 = 0
                                    activityModel.d2 = 0
                                    activityModel.zp = 0
                                }
                            }

                        }

                        else -> {
                            // A differing reading: E5 counts differing readings since the last
                            // reset, and LW holds the candidate, with d2 as its streak.
                            activityModel.E5++
                            activityModel.dC = 1
                            when {

                                activityModel.LW == -2 || activityModel.LW == -1 -> {
                                    activityModel.LW = probableActivityType
                                }

                                else -> {
                                    // At the 10th differing reading the old status is withdrawn
                                    // with yn(status, 2) and Vw becomes -1, unless it already is
                                    // -1.
                                    if (activityModel.E5 == 10 && currentStatus != -1) {
                                        activityModel.yn(currentStatus, 2)
                                        activityModel.Vw = -1
                                    }
                                    if (activityModel.FB == activityModel.LW) {
                                        activityModel.d2 = activityModel.d2 + 1
                                    } else {
                                        activityModel.LW = activityModel.FB
                                        activityModel.d2 = 1
                                    }
                                    // Trace from counters 0, LW -1 and Vw 3: the first reading of
                                    // 7 sets LW to 7, and readings 2 to 10 raise d2 to 9. At E5 =
                                    // 10 they report yn(3, 2) and set Vw to -1. The eleventh makes
                                    // d2 10, so Vw becomes 7, LW -1, and yn(7, 1) is reported.
                                    if (activityModel.d2 >= 10) {
                                        activityModel.dC = 0
                                        activityModel.E5 = 0
                                        activityModel.d2 = 0
                                        activityModel.zp = 0
                                        activityModel.Vw = activityModel.LW
                                        activityModel.LW = -1
                                        activityModel.yn(activityModel.Vw, 1)
                                    }
                                }

                            }

                        }

                    }

                }
            }
            else -> {
                LogLocation.i("SDMSupportManager", "onActivityRecognition")
                // Other modes keep only the top entry's type, replaced by the second entry's type
                // when the top is type 2 and a second exists; a null or empty list leaves the
                // stored value untouched.
                if (result == null || result.probableActivities == null || result.probableActivities.size <= 0) {
                    return
                }
                val mostProbable = result.probableActivities[0]
                if (mostProbable != null) {
                    (delegate as com.huawei.location.support.yn).yn = mostProbable.type
                }
                if ((delegate as com.huawei.location.support.yn).yn == 2 && result.probableActivities.size > 1) {
                    val mostProbable1 = result.probableActivities[1]
                    if (mostProbable != null) {
                        (delegate as com.huawei.location.support.yn).yn = mostProbable1.type
                    }
                }
            }
        }
    }

    /**
     * Mode 7 shows only the hash of the config's JSON text, not its content. Mode 29 returns the
     * encoded header built below, or "" on failure. Other modes use the default.
     */
    override fun toString(): String {
        when (classId) {
            7 -> return "InputStreamReader{config=" + (delegate as JSONObject).toString().hashCode() + "}"
            // Builds a header with alg PS256, cty AndroidKS, up to three encoded certificates in
            // x5c and a kid made from {"len":32}, all encoded through Assert.base64EncodeToString.
            // JSON, UcsException and certificate encoding errors are logged and give "".
            29 -> {
                val certificates = delegate as Array<Certificate>
                val error: Throwable = try {
                    val header = JSONObject()
                    val certChain = JSONArray()
                    header.put("alg", "PS256")
                    header.put("cty", "AndroidKS")
                    // At most the first three certificates go into the chain
                    val count = if (certificates.size <= 3) certificates.size else 3
                    for (i in 0 until count) {
                        certChain.put(Assert.base64EncodeToString(certificates[i].encoded, 2))
                    }
                    header.put("x5c", certChain)
                    val keyInfo = JSONObject()
                    keyInfo.put("len", 32)
                    val charset = StandardCharsets.UTF_8
                    header.put("kid", Assert.base64EncodeToString(keyInfo.toString().toByteArray(charset), 10))
                    return Assert.base64EncodeToString(header.toString().toByteArray(charset), 10)
                } catch (e: JSONException) {
                    e
                } catch (e: UcsException) {
                    e
                } catch (e: CertificateEncodingException) {
                    e
                }
                RectKt.e("CredentialJws", "generate TAHeader exception: {0}", error.message)
                return ""
            }
            else -> return super.toString()
        }
    }

    /**
     * Stores the result in the pending result and releases its latch.
     *
     * @param requestId  the type is Int
     * @param messageEntity the messageEntity
     */
    override fun a(requestId: Int, messageEntity: IMessageEntity?) {
        // The values are stored before countDown is called on the object PendingResultImpl.a
        // returns, so they are already in place when any waiter on it is released.
        PendingResultImpl.a(this.delegate as PendingResultImpl, requestId, messageEntity)
        PendingResultImpl.a(this.delegate as PendingResultImpl).countDown()
    }

    /**
     * dispatchResponse
     *
     * @param response the response
     */
    override fun yn(response: RouterResponse) {
        // Mode 12 forwards to RequestLocationUpdatesTaskCall; every other mode expects a
        // RequestUpdatesExTaskCall in delegate.
        when (classId) {
            12 -> (delegate as RequestLocationUpdatesTaskCall).doExecute(response)
            else -> {
                val call = delegate as RequestUpdatesExTaskCall
                call.doExecute(response)
            }
        }
    }

}
