@file:JvmName("NavArgumentKtLibrary")
package androidx.navigation

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.os.Build
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.MetricAffectingSpan
import androidx.compose.ui.text.android.Paint29
import com.google.android.icing.proto.InitializeStatsProto
import com.google.android.icing.proto.OptimizeStatsProto
import com.google.android.icing.proto.QueryStatsProto
import com.huawei.agconnect.config.impl.Hex
import com.huawei.hms.locationSdk.l0
import java.io.UnsupportedEncodingException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

// Moved out of NavArgumentKt.kt: copies of library code (a resource lookup of the Huawei config
// SDK, Compose's text bounds, AppSearch's native stats, Navigation's argument check, a list range
// check) that nothing in the app calls.
fun findStringResource(
    context: Context,
    packageName: String,
    prefix: String,
    name: String
): String? {
    try {
        // The resource name is prefix plus the hex SHA-256 digest of name, so the same name always
        // maps to the same resource.
        val bytes = name.toByteArray(charset("utf-8"))
        val instance = MessageDigest.getInstance("SHA-256")
        val sha = Hex.encodeHexString(instance.digest(bytes))
        val resourceName = prefix + sha
        if (TextUtils.isEmpty(resourceName)) {
            return null
        } else {
            val identifier = context.getResources().getIdentifier(resourceName, "string", packageName)
            // getIdentifier returns 0 when no such string resource exists in packageName.
            if (identifier != 0) {
                try {
                    // If the identifier resolves but the string cannot be loaded, the function
                    // returns null instead of throwing.
                    return context.getResources().getString(identifier)
                } catch (e: Resources.NotFoundException) {
                }
            }
            return null
        }
    } catch (e: NoSuchAlgorithmException) {
        // A missing algorithm or charset is logged and reported as null.
        android.util.Log.e("ResourcesUtils", "getResources exception:" + e.message)
        return null
    } catch (e: UnsupportedEncodingException) {
        android.util.Log.e("ResourcesUtils", "getResources exception:" + e.message)
        return null
    }
}

fun checkRangeIndexes(fromIndex: Int, toIndex: Int, size: Int) {
    // toIndex equal to size is allowed because the end is exclusive, and fromIndex equal to
    // toIndex gives an empty range. Bounds are checked before order, so (5, 3, 2) throws
    // IndexOutOfBoundsException, not IllegalArgumentException.
    if (fromIndex < 0 || toIndex > size) {
        throw IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: $toIndex, size: $size")
    } else if (fromIndex > toIndex) {
        throw IllegalArgumentException("fromIndex: " + fromIndex + " > toIndex: $toIndex")
    }
}

fun copyNativeStats(
    initializeStatsProto: InitializeStatsProto,
    seller: ru.drarilix.catalog.app.profile.SellerKt
) {
}

fun getCharSequenceBounds(
    start: Int,
    end: Int,
    textPaint: TextPaint,
    charSequence: CharSequence
): Rect {
    // Fast path: if the range holds no MetricAffectingSpan boundary, the whole range is measured
    // with the base paint. Starting the search at start - 1 also catches a span that begins
    // exactly at start.
    if (charSequence !is Spanned || charSequence.nextSpanTransition(start - 1, end, MetricAffectingSpan::class.java) == end) {
        val rect = Rect()
        // From API 29 the CharSequence is measured directly. Older levels only measure a String,
        // so the text is converted first.
        if (Build.VERSION.SDK_INT >= 29) {
            Paint29.getTextBounds(textPaint, charSequence, start, end, rect)
        } else {
            textPaint.getTextBounds(charSequence.toString(), start, end, rect)
        }
        return rect
    }
    val bounds = Rect()
    val runBounds = Rect()
    val measurePaint = TextPaint()
    var runStart = start
    while (runStart < end) {
        val nextSpanTransition = charSequence.nextSpanTransition(runStart, end, MetricAffectingSpan::class.java)
        val spans = charSequence.getSpans(runStart, nextSpanTransition, MetricAffectingSpan::class.java)
        // Reset to the base paint for each run so that changes made by the previous run's spans do
        // not carry over.
        measurePaint.set(textPaint)
        var length = spans.size
        var index = 0
        while (true) {
            if (index >= length) {
                break
            }
            val metricAffectingSpan = spans[index]
            // Zero-length spans cover no characters here, so they must not change the measuring
            // paint.
            if (charSequence.getSpanStart(metricAffectingSpan) != charSequence.getSpanEnd(metricAffectingSpan)) {
                metricAffectingSpan.updateMeasureState(measurePaint)
            }
            index++
        }
        if (Build.VERSION.SDK_INT >= 29) {
            Paint29.getTextBounds(measurePaint, charSequence, runStart, nextSpanTransition, runBounds)
        } else {
            val charSequence2 = charSequence.toString()
            measurePaint.getTextBounds(charSequence2, runStart, nextSpanTransition, runBounds)
        }
        // Runs are laid side by side, so widths add up: runs 10 and 15 wide give right = 25. Left
        // stays 0. Top and bottom start at 0, so the result always spans the baseline.
        bounds.right += runBounds.width()
        bounds.top = Math.min(bounds.top, runBounds.top)
        bounds.bottom = Math.max(bounds.bottom, runBounds.bottom)
        runStart = nextSpanTransition
    }
    return bounds
}

fun missingRequiredArguments(
    map: Map<String, *>,
    function: Function1<String, Boolean>
): ArrayList<String> {
    val map2 = LinkedHashMap<String, Any?>()
    for (entry in map.entries) {
        val argument = entry.value as NavArgument?
        if (argument != null && !argument.isNullable && !argument.isDefaultValuePresent) {
            map2.put(entry.key, argument)
        }
    }
    val arrayList = ArrayList<String>()
    for (next in map2.keys) {
        if (function.invoke(next) as Boolean) {
            arrayList.add(next)
        }
    }
    return arrayList
}

fun copyNativeStats(
    optimizeStatsProto: OptimizeStatsProto,
    nativeStats: com.huawei.hms.locationSdk.b
) {
    optimizeStatsProto.numOriginalDocuments
}

fun copyNativeStats(queryStatsProto: QueryStatsProto, nativeStats: l0) {
}
