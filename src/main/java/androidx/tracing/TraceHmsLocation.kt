package androidx.tracing

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.provider.DocumentsContract
import android.text.TextUtils
import android.util.Log

import androidx.activity.`BackEventCompat$$ExternalSyntheticOutline0`
import androidx.compose.animation.SplineBasedFloatDecayAnimationSpec_androidKt
import androidx.compose.animation.core.DecayAnimationSpecImpl
import androidx.compose.foundation.ClipScrollableContainerKt
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.OverscrollEffect
import androidx.compose.foundation.gestures.DefaultFlingBehavior
import androidx.compose.foundation.gestures.DragEvent
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.ScrollableKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.PaddingValuesImpl
import androidx.compose.foundation.lazy.grid.GridSlotCache
import androidx.compose.foundation.lazy.grid.LazyGridBeyondBoundsState
import androidx.compose.foundation.lazy.grid.`LazyGridKt$LazyGrid$1`
import androidx.compose.foundation.lazy.grid.`LazyGridKt$rememberLazyGridMeasurePolicy$1$1`
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.`LazySemanticsKt$rememberLazyGridSemanticState$1$1`
import androidx.compose.foundation.text.`CoreTextFieldKt$CoreTextField$2$1`
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.CompositionScopedCoroutineScopeCanceller
import androidx.compose.runtime.NeverEqualPolicy
import androidx.compose.runtime.RecomposeScopeImpl
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import androidx.compose.ui.platform.CompositionLocalsKt
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.util.ListUtilsKt
import androidx.core.content.FileProvider
import androidx.documentfile.provider.DocumentFile
import androidx.documentfile.provider.RawDocumentFile
import androidx.documentfile.provider.TreeDocumentFile
import androidx.viewbinding.ViewBindings
import androidx.work.WorkContinuation

import com.google.gson.Gson
import com.huawei.hmf.tasks.delegates.j
import com.huawei.hms.support.api.entity.location.updates.RequestLocationUpdatesRequest
import com.huawei.location.lite.common.grs.LocationNlpGrsHelper
import com.huawei.location.lite.common.http.exception.AuthException
import com.huawei.location.lite.common.http.exception.ErrorCode
import com.huawei.location.lite.common.http.exception.OnErrorException
import com.huawei.location.lite.common.http.exception.OnFailureException
import com.huawei.location.lite.common.http.request.BaseRequest
import com.huawei.location.lite.common.http.request.HeadBuilder
import com.huawei.location.lite.common.log.LogLocation
import com.huawei.location.lite.common.util.PermissionUtil
import com.huawei.location.vdr.util.yn
import com.huawei.riemann.gnsslocation.core.bean.DeviceInfo

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.math.BigDecimal
import java.math.RoundingMode
import java.nio.charset.StandardCharsets
import java.util.UUID

import kotlin.LazyKt__LazyJVMKt
import kotlin.text.UStringsKt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.internal.`LockFreeLinkedListNode$toString$1`

import org.json.JSONException
import org.json.JSONObject

import ru.drarilix.catalog.app.orders.ItemsLambda
import ru.drarilix.catalog.ui.theme.ThemeKt
import ru.drarilix.common.ui.FieldKt
import ru.drarilix.common.ui.NumberInfoBlock

/**
 * Huawei location SDK helpers, moved here out of Trace.kt (library code that no registry serves;
 * nothing in the app calls them). It stays out of the build.
 */
object TraceHmsLocation {
    @JvmStatic
    fun FB(code: Int): Boolean {
      // Membership test over a fixed set of codes. Any other value, negative ones included, gives
      // false.
      return when (code) {
        200, 100, 102, 104, 300, 105, 400 -> true

        else -> false
      }
    }

    /** Resamples the rows of [matrix] to 256 rows, interpolating between sampled source rows. */
    @JvmStatic
    fun yn(matrix: ArrayList<FloatArray>): ArrayList<FloatArray> {
      // Rows are copied first so the input list is never written. Every copy is sized from the
      // first row.
      val originalResults = Array<FloatArray>(matrix.size) { FloatArray(matrix[0].size) }
      for (j in matrix.indices) {
        System.arraycopy(matrix[j], 0, originalResults[j], 0, matrix[j].size)
      }
      // An empty input is returned as the same list instance, not as 256 rows.
      if (originalResults.isEmpty()) {
        return matrix
      }
      val resultResults = Array<FloatArray>(256) { FloatArray(originalResults[0].size) }
      val ratio = originalResults.size.toFloat() / 256
      // The ratio is rounded to 2 decimals, and the source index advances by round(step). Example:
      // 512 rows gives ratio 2.0, step 2, divisor 2*2/2 = 2.0. Target 1 becomes (row2 - row0)/2 +
      // row0.
      val step = BigDecimal(ratio.toDouble()).setScale(2, RoundingMode.HALF_UP).toDouble()
      val stride = Math.max(1, Math.round(step).toInt())
      for (i in originalResults[0].indices) {
        var source = 0
        var target = 0
        while (source < originalResults.size) {
          // Target 255 always takes the last source row, whatever the step. Targets never reached
          // stay 0.
          if (target == 255) {
            resultResults[target][i] = originalResults[originalResults.size - 1][i]
            break
          }
          if (source == 0) {
            resultResults[target][i] = originalResults[source][i]
            target++
            source += stride
            continue
          }
          val divisor = stride * step / 2.0
          // A zero divisor would divide by zero, so such targets are written as 0 instead.
          if (Math.abs(divisor) >= 1.0E-6) {
            val previous = originalResults[source - stride][i]
            resultResults[target][i] = ((originalResults[source][i] - previous) / divisor + previous).toFloat()
          } else {
            resultResults[target][i] = 0.0f
          }
          target++
          source += stride
        }
      }
      val results = ArrayList<FloatArray>(256)
      for (i in resultResults.indices) {
        results.add(resultResults[i])
      }
      return results
    }

    /** Multiplies the first [rows] x [rows] block of the two matrices. */
    @JvmStatic
    fun yn(matrix1: ArrayList<FloatArray>, matrix2: ArrayList<FloatArray>, rows: Int): ArrayList<FloatArray> {
      // Both matrices need at least rows rows and rows columns. Copy widths come from each
      // matrix's first row. rows = 0 returns an empty list.
      val leftColumns = matrix1[0].size
      val leftMatrix = Array<FloatArray>(matrix1.size) { FloatArray(leftColumns) }
      for (j in matrix1.indices) {
        if (0 + matrix1[j].size - 1 - 0 >= 0) System.arraycopy(matrix1[j], 0, leftMatrix[j + 0], 0, 0 + matrix1[j].size - 1 - 0 + 1)
      }
      val rightColumns = matrix2[0].size
      val rightMatrix = Array<FloatArray>(matrix2.size) { FloatArray(rightColumns) }
      for (j in matrix2.indices) {
        if (0 + matrix2[j].size - 1 - 0 >= 0) System.arraycopy(matrix2[j], 0, rightMatrix[j + 0], 0, 0 + matrix2[j].size - 1 - 0 + 1)
      }
      val resultResults = Array<FloatArray>(rows) { FloatArray(rows) }
      for (i in 0..rows - 1) {
        for (j in 0..rows - 1) {
          resultResults[i][j] = 0f
          for (match in 0..rows - 1) {
            resultResults[i][j] += leftMatrix[i][match] * rightMatrix[match][j]
          }
        }
      }
      val results = arrayListOf<FloatArray>()
      for (i in resultResults.indices) {
        if (0 + resultResults[i].size - 1 - 0 >= 0) results.add(resultResults[i + 0])
      }
      return results
    }

    /** Interleaves longitude and latitude bits into a tagged code. */
    @JvmStatic
    fun yn(longitude: Double, latitude: Double): Long {
      // 定义经度的范围 [-180, 180]
      val LngInterval = doubleArrayOf(-180.0, 180.0)

      // 定义纬度的范围 [-90, 90]
      val latInterval = doubleArrayOf(-90.0, 90.0)

      var geoHashCode: Long = 0
      var longitudeLow = LngInterval[0]
      var longitudeHight = LngInterval[1]
      var latitudeLow = latInterval[0]
      var latitudeHight = latInterval[1]
      var longitudeMid: Double
      var latitudeMid: Double
      val bitNum = 32
      var flag = true
      // Bits 63 down to 33 are filled, alternating and starting with longitude: 16 longitude bits
      // and 15 latitude bits. Values at or above the upper bound set every bit of their axis.
      var bit = Long.MIN_VALUE

      while (bit != 1L shl bitNum) {
        //经度 偶数位
        if (flag) { //取经度区间的中点
          longitudeMid = (longitudeLow + longitudeHight) / 2
          //新经度在哪个区间
          if (longitude >= longitudeMid) {
            longitudeLow = longitudeMid
            geoHashCode = geoHashCode or bit
          } else longitudeHight = longitudeMid
        } else {
          latitudeMid = (latitudeLow + latitudeHight) / 2
          if (latitude >= latitudeMid) {
            latitudeLow = latitudeMid
            geoHashCode = geoHashCode or bit
          } else {
            latitudeHight = latitudeMid
          }
        }
        flag = !flag
        bit = bit.ushr(1)
      }
      // The code is shifted into bits 58..28, and bits 59..62 are set from 15. Infix operators
      // associate left, so this is (15 shl 59) or (code ushr 5).
      return 15L shl 59 or (geoHashCode ushr 5)
    }

    @JvmStatic
    fun LW(strData: String) {
      try {
        val context: Context = UStringsKt.getContext()
        // MODE_PRIVATE truncates, so each call replaces the whole ephData file in the app's files
        // directory. Only IOException is caught.
        context.openFileOutput("ephData", Context.MODE_PRIVATE).use { fileOut ->
          fileOut.write(strData.toByteArray(StandardCharsets.UTF_8))
        }
      } catch (e: IOException) {
        LogLocation.e("FileUtil", "save to file failed")
      }
    }

    @JvmStatic
    fun dC(b: String) {
      try {
        val context: Context = UStringsKt.getContext()
        // Same file and behaviour as LW.
        context.openFileOutput("ephData", Context.MODE_PRIVATE).use { fileOut ->
          fileOut.write(b.toByteArray(StandardCharsets.UTF_8))
        }
      } catch (e: IOException) {
        LogLocation.e("FileUtil", "save to file failed")
      }
    }

    /**
     * 获得DeviceInfo
     *
     * @return DeviceInfo.
     */
    @JvmStatic
    fun Vw(): DeviceInfo {
      val deviceInfo = DeviceInfo.Builder.aDeviceInfo()
      var chipName: String? = LazyKt__LazyJVMKt.get("ro.board.platform", "")
      // A null or empty result from yn.Vw becomes an empty chip name rather than null.
      chipName = yn.Vw.get(chipName) as String?
      val builder = deviceInfo.withChipName(if (!TextUtils.isEmpty(chipName)) chipName else "")
        .withManufacturer(Build.MANUFACTURER)
        .withSdkLevel(Build.VERSION.SDK_INT)
      LogLocation.i("VdrAlgoUtil", "DeviceInfo:" + Gson().toJson(builder))
      return builder.build()
    }

    @JvmStatic
    fun yn(ndkFrameSymbolizer: String?, i: String?): Boolean {
      var fileOutputStream: FileOutputStream? = null
      var fileInputStream: FileInputStream? = null
      var byteArrayOutputStream: ByteArrayOutputStream? = null
      return try {
        // The target is created and truncated before reading. A failure mid-copy can therefore
        // leave it empty. Any exception, including null paths, returns false.
        fileInputStream = FileInputStream(ndkFrameSymbolizer)
        fileOutputStream = FileOutputStream(i)
        byteArrayOutputStream = ByteArrayOutputStream()
        // The whole file is buffered in memory before the single write.
        val bArr = ByteArray(1024)
        while (true) {
          val n = fileInputStream.read(bArr)
          if (n == -1) {
            break
          }
          byteArrayOutputStream.write(bArr, 0, n)
        }
        val bArr2 = byteArrayOutputStream.toByteArray()
        fileOutputStream.write(bArr2)
        true
      } catch (e: Exception) {
        Log.e("LibraryUtils", "copy file error: " + e.message)
        false
      } finally {
        try {
          byteArrayOutputStream?.close()
          fileOutputStream?.close()
          fileInputStream?.close()
        } catch (e2: IOException) {
          Log.e("LibraryUtils", "close fileStream error: " + e2.message)
        }
      }
    }

    @JvmStatic
    fun Vw(source: String, target: String): Boolean {
      try {
        FileInputStream(source).use { inputStream ->
          FileOutputStream(target).use { outputStream ->
            ByteArrayOutputStream().use { buffer ->
              val bytes = ByteArray(1024)
              while (true) {
                val read = inputStream.read(bytes)
                if (read == -1) {
                  break
                }
                buffer.write(bytes, 0, read)
              }
              outputStream.write(buffer.toByteArray())
            }
          }
        }
        return true
      } catch (e: FileNotFoundException) {
        Log.e("SdmLocationLite", "FileNotFoundException")
        return false
      } catch (e: IOException) {
        Log.e("SdmLocationLite", "IOException")
        return false
      }
    }

    @JvmStatic
    fun yn(provider: String?): Boolean {
      var logMsg = "isProviderEnabled exception"
      try {
        val context = UStringsKt.getContext()
        val service: Any? = context.getSystemService("location")
        // False when the service is missing or any exception occurs. Only the exception paths log.
        return if (service is LocationManager) {
          service.isProviderEnabled(provider)
        } else false
      } catch (e: IllegalArgumentException) {
        logMsg = "isProviderEnabled IllegalArgumentException"
      } catch (e: SecurityException) {
        logMsg = "isProviderEnabled SecurityException"
      } catch (e: Exception) {
      }
      LogLocation.e("LocationInnerUtil", logMsg)
      return false
    }

    /** Returns true when only approximate location is granted on a non-Chinese ROM above Android 11. */
    @JvmStatic
    fun yn(): Boolean {
      return try {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R || ListUtilsKt.isChineseRom()) {
          return false
        }
        !PermissionUtil.checkSelfPermission(UStringsKt.getContext(), "android.permission.ACCESS_FINE_LOCATION")
      } catch (e: Exception) {
        LogLocation.e("LocationInnerUtil", "checkApproximatelyPermission exception")
        true
      }
    }

    @JvmStatic
    fun Vw(cityId: String?): String? {
      return try {
        val deviceId = JSONObject()
        // Each call sends a fresh random UUID.
        val heads = HeadBuilder(UUID.randomUUID().toString())
        val requrl =
          "/servicesupport/updateserver/data/com.huawei.higeo_dataModule_SDMConfigV2?cityId=$cityId"
        val url = LocationNlpGrsHelper.getGrsHostAddress("com.huawei.configserver")
        // With no host resolved, null is returned without a request.
        if (TextUtils.isEmpty(url)) {
          LogLocation.i("DownloadUtils", "Failed to obtain the domain name using GRS.")
          return null
        }
        val requestBuilder = BaseRequest(requrl)
        requestBuilder.host = url
        requestBuilder.heads = heads
        requestBuilder.method = "GET"
        requestBuilder.body = deviceId.toString().toByteArray()
        requestBuilder.contentType = "application/json; charset=utf-8"

        val byteResult = j.a(17, 0.toByte()).newSubmit(requestBuilder.build()).executeOriginal()
        String(byteResult, charset = charset("UTF-8"))
      } catch (e: OnErrorException) {
        LogLocation.e("DownloadUtils", "OnErrorException:code:" + e.errorCode.code + ",apiCode:" + e.apiCode + ",apiMsg:" + e.apiMsg)
        null
      } catch (e: OnFailureException) {
        LogLocation.e("DownloadUtils", "OnFailureException:" + e.errorCode.code + "," + e.errorCode.msg)
        null
      } catch (e: IOException) {
        // AuthException extends IOException, so it is told apart here to log its own error code.
        if (e is AuthException) {
          LogLocation.e("DownloadUtils", "IOException:" + e.errorCode.code + "," + e.errorCode.msg)
        } else {
          LogLocation.e("DownloadUtils", "IOException:" + ErrorCode.valueOf(10300) + "," + ErrorCode.valueOfKey(10300))
        }
        null
      }
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun yn(location: Location?): JSONObject {
      val resultObj = JSONObject()
      // Null gives an empty object, with no "location" key.
      if (location == null) {
        return resultObj
      }
      val locationObj = JSONObject()
      locationObj.put("mProvider", location.provider)
      // JSONObject.put throws JSONException for NaN or infinite doubles.
      locationObj.put("mAltitude", location.altitude)
      locationObj.put("mBearing", location.bearing.toDouble())
      locationObj.put("mHorizontalAccuracyMeters", location.accuracy.toDouble())
      locationObj.put("mLatitude", location.latitude)
      locationObj.put("mLongitude", location.longitude)
      locationObj.put("mSpeed", location.speed.toDouble())
      locationObj.put("mTime", location.time)
      val currentAPILevel = Build.VERSION.SDK_INT
      locationObj.put("mElapsedRealtimeNanos", location.elapsedRealtimeNanos)
      // These accuracy getters exist only from API 26.
      if (currentAPILevel >= 26) {
        locationObj.put("mBearingAccuracyDegrees", location.bearingAccuracyDegrees.toDouble())
        locationObj.put("mSpeedAccuracyMetersPerSecond", location.speedAccuracyMetersPerSecond.toDouble())
        locationObj.put("mVerticalAccuracyMeters", location.verticalAccuracyMeters.toDouble())
      }
      // "address" is added whenever extras exist, even if none of the keys below are present,
      // leaving mExtraInfo empty.
      if (null != location.extras) {
        val extrasObj = JSONObject()
        if (location.extras!!.containsKey("SourceType")) {
          extrasObj.put("SourceType", location.extras!!.getInt("SourceType", -1))
        }
        if (location.extras!!.containsKey("LocationSource")) {
          extrasObj.put("LocationSource", location.extras!!.getInt("LocationSource", 0))
        }
        if (location.extras!!.containsKey("session_id")) {
          extrasObj.put("session_id", location.extras!!.getString("session_id"))
        }
        if (location.extras!!.containsKey("vendorType")) {
          extrasObj.put("vendorType", location.extras!!.getInt("vendorType"))
        }
        if (location.extras!!.containsKey("locateType")) {
          extrasObj.put("locateType", location.extras!!.getString("locateType"))
        }
        val addressObj = JSONObject()
        addressObj.put("mExtraInfo", extrasObj)
        resultObj.put("address", addressObj)
      }
      resultObj.put("location", locationObj)
      return resultObj
    }

    /**
     * check whether the RequestLocationUpdatesRequest object is valid.
     *
     * @param request check object
     * @return boolean true or false
     */
    @JvmStatic
    fun yn(request: RequestLocationUpdatesRequest?): Boolean {
      if (request == null) {
        return false
      }
      val mLocationRequest = request.locationRequest
      if (mLocationRequest == null) {
        LogLocation.i("LocationInnerUtil", "checkRequestInvalid false, locationRequest is invalid")
        return false
      }
      // expirationTime must be on the elapsedRealtime clock. The request also needs at least one
      // update to count as valid.
      if (mLocationRequest.expirationTime < SystemClock.elapsedRealtime()) {
        LogLocation.i("LocationInnerUtil", "checkRequestInvalid false, expirationTime is invalid")
        return false
      }
      return mLocationRequest.numUpdates >= 1
    }
}
