@file:JvmName("ExceptionsLibrary")
package kotlin

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.LongSparseArray

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.materialIcon
import androidx.compose.material.icons.materialPath
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LargeTopAppBar
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.ParagraphInfo
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import com.huawei.location.lite.common.log.LogLocation

import java.io.Serializable
import java.lang.reflect.Field
import java.util.ArrayList

import kotlin.internal.PlatformImplementations
import kotlin.internal.jdk7.JDK7PlatformImplementations
import kotlin.math.ceil

import kotlinx.coroutines.CoroutineScope

import ru.drarilix.catalog.app.Controller
import ru.drarilix.catalog.app.catalog.AddToShoppingCartDlg
import ru.drarilix.catalog.app.catalog.GoodCard
import ru.drarilix.catalog.app.catalog.GoodImagesPreview
import ru.drarilix.catalog.app.catalog.formatRest
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.Formatter
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodGroup
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.documents.DrariLixContext

// Moved out of Exceptions.kt: copies of library code (the stdlib's addSuppressed, appcompat's
// resources flusher, ZXing's Data Matrix encoder, Compose's paragraph lookups, reflection helpers
// of the Huawei SDK) that the libraries supply and nothing in the app calls.
@JvmField
var sDrawableCacheField: Field? = null

@JvmField
var sDrawableCacheFieldFetched: Boolean = false

@JvmField
var sResourcesImplField: Field? = null

@JvmField
var sResourcesImplFieldFetched: Boolean = false

@JvmField
var sThemedResourceCacheClazz: Class<*>? = null

@JvmField
var sThemedResourceCacheClazzFetched: Boolean = false

@JvmField
var sThemedResourceCache_mUnthemedEntriesField: Field? = null

@JvmField
var sThemedResourceCache_mUnthemedEntriesFieldFetched: Boolean = false

@Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
fun Throwable.addSuppressed(exception: Throwable) {
    // Adding a throwable to itself is skipped, because java.lang.Throwable rejects
    // self-suppression with IllegalArgumentException.
    if (this !== exception) {
        val sdkVersion = JDK7PlatformImplementations.ReflectSdkVersion.sdkVersion
        // A null sdkVersion takes the direct call. When the reflective method is null, nothing is
        // recorded.
        if (sdkVersion != null && sdkVersion < 19) {
            // older platforms expose addSuppressed only through reflection
            PlatformImplementations.ReflectThrowable.addSuppressed?.invoke(this, exception)
        } else {
            (this as java.lang.Throwable).addSuppressed(exception)
        }
    }
}

fun byteArrayToHexString(data: ByteArray): String {
    val hexString: StringBuilder = StringBuilder(data.size * 2)
    for (index in data.indices) {
        // A negative byte still yields two digits, as %x formats a Byte unsigned. For example,
        // [0x0A, -1] gives "0aff".
        hexString.append(String.format("%02x", data[index]))
    }
    return hexString.toString()
}

fun checkCompatible(): Boolean {
    return try {
        // The anonymous object supplies a class to borrow a class loader from. Any Exception,
        // including a missing class, yields false.
        val classLoader = object : Any() {}.javaClass.classLoader ?:
        throw ClassNotFoundException("not found classloader")
        classLoader.loadClass("com.huawei.android.os.BuildEx\$VERSION")
        true
    } catch (exception: Exception) {
        LogLocation.w(
            "ReflectionUtils",
            "com.huawei.android.os.BuildEx\$VERSIONClassNotFoundException"
        )
        false
    }
}

fun convertToLongArray(obj: Serializable?): LongArray? {
    if (obj is IntArray) {
        val jArr = LongArray(obj.size)
        for (i in obj.indices) {
            jArr[i] = obj[i].toLong()
        }
        return jArr
    }
    // A LongArray is returned as the same instance, so the caller shares it; an IntArray is
    // widened into a new array. Null and any other type give null.
    if (obj is LongArray) {
        return obj
    }
    return null
}

fun findMinimums(vals: FloatArray, ints: IntArray, min_vals: ByteArray): Int {
    // min_vals ends with a 1 at every index whose ceiling equals the minimum and 0 elsewhere. It
    // is cleared again whenever a new lower minimum appears. Only the first 6 entries are read, so
    // all three arrays need at least 6 elements. For ceilings [3,2,2,5,2,4], the result is 2 with
    // flags [0,1,1,0,1,0].
    min_vals.fill(0.toByte())
    var min = Int.MAX_VALUE
    for (i in 0 until 6) {
        // ints receives the rounded-up cost of every mode, not only the minimum.
        val current = ceil(vals[i].toDouble()).toInt()
        ints[i] = current
        if (min > current) {
            min_vals.fill(0.toByte())
            min = current
        }
        if (min == current) {
            min_vals[i]++
        }
    }
    return min
}

fun findParagraphByIndex(index: Int, paragraphs: ArrayList<ParagraphInfo>): Int {
    var low = 0
    var high = paragraphs.size-1
    var mid:Int

    // Paragraphs must be sorted and non-overlapping. Each covers startIndex up to but not
    // including endIndex. A miss returns -(insertion point + 1), so an empty list gives -1.
    while (low <= high) {
        // ushr(1) halves the sum as unsigned, so a sum past Int.MAX_VALUE still gives the right
        // midpoint.
        mid = (low + high).ushr(1)
        val cmp = when {
            paragraphs[mid].startIndex > index -> 1
            paragraphs[mid].endIndex <= index -> -1
            else -> 0
        }

        if (cmp < 0)
            low = mid + 1
        else if (cmp > 0)
            high = mid - 1
        else
            return mid // key found
    }
    // For example, with paragraphs [0,5) and [5,9), index 9 returns -3.
    return -(low + 1)  // key not found
}

fun findParagraphByLineIndex(lineIndex: Int, paragraphs: ArrayList<ParagraphInfo>): Int {
    var low = 0
    var high = paragraphs.size - 1
    var mid: Int
    // Same search by line: a paragraph holds startLineIndex up to but not including endLineIndex.
    while (low <= high) {
        mid = (low + high).ushr(1)
        val cmp = when {
            paragraphs[mid].startLineIndex > lineIndex
            -> 1
            paragraphs[mid].endLineIndex <= lineIndex
            -> -1
            else -> 0
        }

        if (cmp < 0)
            low = mid + 1
        else if (cmp > 0)
            high = mid - 1
        else
            return mid // key found
    }
    return -(low + 1)  // no exact key found
}

fun findParagraphByY(paragraphs: ArrayList<ParagraphInfo>, y: Float): Int {
    var low = 0
    var high = paragraphs.size - 1
    var mid: Int

    // Same search by vertical position: a paragraph holds top up to but not including bottom.
    while (low <= high) {
        mid = (low + high).ushr(1)
        val cmp = when {
            paragraphs[mid].top > y -> 1
            paragraphs[mid].bottom <= y -> -1
            else -> 0
        }

        if (cmp < 0)
            low = mid + 1
        else if (cmp > 0)
            high = mid - 1
        else
            return mid // key found
    }
    return -(low + 1) // no exact key found
}

fun findParagraphsByRange(paragraphs: ArrayList<ParagraphInfo>, range: TextRange,
                                   action: (ParagraphInfo) -> Unit) {
    val startParagraphIndex = findParagraphByIndex(range.min, paragraphs)
    for (i in startParagraphIndex until paragraphs.size) {
        val paragraph = paragraphs.get(i)
        // range.max is exclusive, so a paragraph starting exactly there is not visited, and
        // neither is any after it.
        if (paragraph.startIndex >= range.max) break
        // If the paragraph is empty that means the start index and the end index are equal. For
        // that case we should not perform the action callback since nothing will be covered.
        if (paragraph.startIndex != paragraph.endIndex) {
            action.invoke(paragraph)
        }
    }
}

fun flushThemedResourcesCache(themedResourceCache: Any?) {
    // The Fetched flags are set after the first attempt whether or not it succeeded, so a missing
    // class or field is looked up only once per process.
    if (!sThemedResourceCacheClazzFetched) {
        try {
            sThemedResourceCacheClazz = Class.forName("android.content.res.ThemedResourceCache")
        } catch (e: ClassNotFoundException) {
            android.util.Log.e("ResourcesFlusher", "Could not find ThemedResourceCache class", e)
        }
        sThemedResourceCacheClazzFetched = true
    }

    val themedResourceCacheClazz = sThemedResourceCacheClazz ?: return

    if (!sThemedResourceCache_mUnthemedEntriesFieldFetched) {
        try {
            sThemedResourceCache_mUnthemedEntriesField =
                themedResourceCacheClazz.getDeclaredField("mUnthemedEntries")
            sThemedResourceCache_mUnthemedEntriesField?.isAccessible = true
        } catch (e: NoSuchFieldException) {
            android.util.Log.e("ResourcesFlusher", "Could not retrieve ThemedResourceCache#mUnthemedEntries field", e)
        }
        sThemedResourceCache_mUnthemedEntriesFieldFetched = true
    }

    val unthemedEntriesField = sThemedResourceCache_mUnthemedEntriesField ?: return

    // A failed reflective read leaves this null, and nothing is cleared.
    var unthemedEntries: LongSparseArray<*>? = null

    try {
        unthemedEntries =
            unthemedEntriesField.get(themedResourceCache) as LongSparseArray<*>?
    } catch (e: IllegalAccessException) {
        android.util.Log.e("ResourcesFlusher", "Could not retrieve value from ThemedResourceCache#mUnthemedEntries", e)
    }

    // Only the unthemed entries of the given cache are dropped.
    unthemedEntries?.clear()
}

fun getClass(className: String): Class<*>? {
    return try {
        // A NoClassDefFoundError is caught as well, so a class whose dependencies fail to load
        // also gives null.
        Class.forName(className)
    } catch (e: ClassNotFoundException) {
        LogLocation.e("ReflectionUtils", "className not found:$className")
        null
    } catch (e: NoClassDefFoundError) {
        LogLocation.e("ReflectionUtils", "className not found:$className")
        null
    }
}

/**
 * Throws for a character that can't be encoded, showing its hex code
 */
fun illegalCharacter(c: Char) {
    val hex = Integer.toHexString(c.code)
    // Char codes are at most 0xFFFF, so hex has 1 to 4 digits, and the pad fills up to 4. For 'é',
    // hex is "e9" and the message shows 0x00e9.
    val pad = "0000".substring(0, 4 - hex.length)
    throw IllegalArgumentException("Illegal character: " + c + " (0x" + pad + hex + ")")
}

/**
 * Is character a digit?
 */
fun isDigit(c: Char): Boolean {
    return c >= '0' && c <= '9'
}

/**
 * Is the character in the Latin-1 supplement range (128..255)?
 */
fun isExtendedASCII(c: Char) = c >= '\u0080' && c <= '\u00ff'

/**
 * Is the character one of the native X12 set: CR, '*', '>', space, digits, upper case letters
 */
fun isNativeX12(c: Char): Boolean {
    return c == '\r'
            || c == '*'
            || c == '>'
            || c == ' '
            || c >= '0' && c <= '9'
            || c >= 'A' && c <= 'Z'
}

/**
 * True when the class loads; a failure is logged by getClass.
 */
fun isSupportClass(className: String): Boolean {
    return getClass(className) != null
}

// Modes: 0 ASCII, 1 C40, 2 Text, 3 X12, 4 EDIFACT, 5 Base 256
fun lookAheadTest(startpos: Int, currentMode: Int, msg: String): Int {
    // With nothing left to encode, the current mode is kept.
    if (startpos >= msg.length) {
        return currentMode
    }

    // charCounts holds a running cost per mode, indexed as in the mode list above. Starting from
    // ASCII, ASCII costs 0 and the others 1 (Base 256 1.25). From any other mode, every mode costs
    // one more and the current mode is reset to 0.
    val charCounts: FloatArray
    if (currentMode == 0) {
        charCounts = floatArrayOf(
            0.0f,
            1.0f,
            1.0f,
            1.0f,
            1.0f,
            1.25f
        )
    } else {
        charCounts = floatArrayOf(
            1.0f,
            2.0f,
            2.0f,
            2.0f,
            2.0f,
            2.25f
        )
        charCounts[currentMode] = 0.0f
    }

    var charsProcessed = 0
    while (true) {
        // end of data reached
        if (startpos + charsProcessed == msg.length) {
            // End of data: ASCII wins whenever it shares the minimum. Otherwise a unique minimum
            // picks Base 256, EDIFACT, Text or X12, checked in that order, and any other tie falls
            // to C40. For "ABCD" from ASCII the ceilings are [4,4,7,4,4,6], so ASCII is returned.
            val mins = ByteArray(6)
            val intCharCounts = IntArray(6)
            val min = findMinimums(charCounts, intCharCounts, mins)
            var minCount = 0
            for (i in 0 until 6) {
                minCount += mins[i]
            }

            if (intCharCounts[0] == min) {
                return 0
            }
            if (minCount == 1 && mins[5] > 0) {
                return 5
            }
            if (minCount == 1 && mins[4] > 0) {
                return 4
            }
            if (minCount == 1 && mins[2] > 0) {
                return 2
            }
            if (minCount == 1 && mins[3] > 0) {
                return 3
            }
            return 1
        }

        val ch = msg[startpos + charsProcessed]
        charsProcessed++

        // ASCII
        if (isDigit(ch)) {
            // Digits add half a unit. Any other character first rounds a pending half up. For
            // "1A", 0.5 becomes ceil(0.5) + 1 = 2; for "1234", the total is 2, which beats every
            // other mode at the fourth character.
            charCounts[0] = charCounts[0] + 0.5f
        } else if (isExtendedASCII(ch)) {
            charCounts[0] = ceil(charCounts[0]) + 2.0f
        } else {
            charCounts[0] = ceil(charCounts[0]) + 1.0f
        }

        // C40
        if (ch == ' ' || ch in '0'..'9' || ch in 'A'..'Z') {
            charCounts[1] = charCounts[1] + 0.6666667f
        } else if (isExtendedASCII(ch)) {
            charCounts[1] = charCounts[1] + 2.6666667f
        } else {
            charCounts[1] = charCounts[1] + 1.3333334f
        }

        // Text
        if (ch == ' ' || ch in '0'..'9' || ch in 'a'..'z') {
            charCounts[2] = charCounts[2] + 0.6666667f
        } else if (isExtendedASCII(ch)) {
            charCounts[2] = charCounts[2] + 2.6666667f
        } else {
            charCounts[2] = charCounts[2] + 1.3333334f
        }

        // X12
        if (isNativeX12(ch)) {
            charCounts[3] = charCounts[3] + 0.6666667f
        } else if (isExtendedASCII(ch)) {
            charCounts[3] = charCounts[3] + 4.3333335f
        } else {
            charCounts[3] = charCounts[3] + 3.3333333f
        }

        // EDIFACT
        if (ch >= ' ' && ch <= '^') {
            charCounts[4] = charCounts[4] + 0.75f
        } else if (isExtendedASCII(ch)) {
            charCounts[4] = charCounts[4] + 4.25f
        } else {
            charCounts[4] = charCounts[4] + 3.25f
        }

        // Base 256
        charCounts[5] = charCounts[5] + 1.0f

        // From the fourth character on, a mode can be chosen early. ASCII wins only when it is
        // strictly below every other mode. Base 256 wins when it beats ASCII or when none of C40,
        // Text, X12 and EDIFACT shares the minimum.
        if (charsProcessed >= 4) {
            val intCharCounts = IntArray(6)
            val mins = ByteArray(6)
            findMinimums(charCounts, intCharCounts, mins)
            var minCount = 0
            for (i in 0 until 6) {
                minCount += mins[i]
            }

            val ascii = intCharCounts[0]
            val base256 = intCharCounts[5]
            if (ascii < base256 && ascii < intCharCounts[1] && ascii < intCharCounts[2]
                && ascii < intCharCounts[3] && ascii < intCharCounts[4]) {
                return 0
            }
            if (base256 < ascii || mins[1] + mins[2] + mins[3] + mins[4] == 0) {
                return 5
            }
            if (minCount == 1 && mins[4] > 0) {
                return 4
            }
            if (minCount == 1 && mins[2] > 0) {
                return 2
            }
            if (minCount == 1 && mins[3] > 0) {
                return 3
            }
            // C40 is picked here only when it beats ASCII, Base 256, EDIFACT and Text by more than
            // one whole unit. If it also beats X12, it is returned at once; on a tie with X12, the
            // characters that follow decide.
            val c40 = intCharCounts[1]
            if (c40 + 1 < ascii && c40 + 1 < base256 && c40 + 1 < intCharCounts[4] && c40 + 1 < intCharCounts[2]) {
                val x12 = intCharCounts[3]
                if (c40 < x12) {
                    return 1
                }
                if (c40 == x12) {
                    // prefer X12 if an X12 terminator or separator follows within native X12 data
                    var idx = startpos + charsProcessed + 1
                    while (idx < msg.length) {
                        val tc = msg[idx]
                        if (tc == '\r' || tc == '*' || tc == '>') {
                            return 3
                        }
                        if (!isNativeX12(tc)) {
                            break
                        }
                        idx++
                    }
                    return 1
                }
            }
        }
    }
}
