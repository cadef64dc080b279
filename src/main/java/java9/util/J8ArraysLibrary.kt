@file:JvmName("J8ArraysLibrary")

package java9.util

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import android.net.Uri
import ru.drarilix.catalog.app.Controller
import kotlin.loadGoodGroup
import kotlin.getEmpty
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.text.input.GapBuffer
import androidx.emoji2.text.flatbuffer.MetadataList
import com.google.zxing.NotFoundException
import com.google.zxing.common.BitMatrix
import com.google.zxing.common.PerspectiveTransform
import java.io.IOException
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import ru.drarilix.catalog.app.catalog.State
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.GoodGroup
import ru.drarilix.multiversion.documents.DrariLixContext

// Moved out of J8Arrays.kt: copies of library code (ZXing's grid sampler, emoji2's metadata reader,
// Compose's semantics lookup and gap buffer) that nothing in the app calls.
/**
 * Builds a dimensionX × dimensionY matrix by mapping the centre of each cell through the transform
 * and reading the image there. Any mapped point more than one pixel outside the image ends in
 * NotFoundException.
 */
@Throws(NotFoundException::class)
fun sampleGrid(image: BitMatrix, dimensionX: Int, dimensionY: Int, perspectiveTransform: PerspectiveTransform): BitMatrix {
    if (dimensionX <= 0 || dimensionY <= 0) {
        throw NotFoundException.INSTANCE
    }
    val bitMatrix = BitMatrix(dimensionX, dimensionY)
    // Points are stored as interleaved x,y pairs, two floats per column. For example, dimensionX
    // 21 gives 42 floats.
    val max = dimensionX * 2
    val points = FloatArray(max)
    for (row in 0 until dimensionY) {
        val rowCenter = row.toFloat() + 0.5f
        var x = 0
        while (x < max) {
            // x / 2 is the column index, so the pair at x = 6 is column 3 with centre 3.5.
            points[x] = (x / 2).toFloat() + 0.5f
            points[x + 1] = rowCenter
            x += 2
        }
        val transform = perspectiveTransform
        val a11 = transform.a11
        val a12 = transform.a12
        val a13 = transform.a13
        val a21 = transform.a21
        val a22 = transform.a22
        val a23 = transform.a23
        val a31 = transform.a31
        val a32 = transform.a32
        val a33 = transform.a33
        var offset = 0
        while (offset < max) {
            val pointX = points[offset]
            val pointY = points[offset + 1]
            // This is a projective divide. A zero denominator gives infinity or NaN, and toInt
            // turns these into Int.MAX_VALUE or 0, so infinity fails the bounds check below.
            val denominator = (a13 * pointX) + (a23 * pointY) + a33
            points[offset] = (((a11 * pointX) + (a21 * pointY)) + a31) / denominator
            points[offset + 1] = (((a12 * pointX) + (a22 * pointY)) + a32) / denominator
            offset += 2
        }
        // Points lying one pixel outside the image are moved back onto its border
        val width = image.width
        val height = image.height
        var nudged = true
        // This scan starts at the left end and continues only while each point it visits needed a
        // coordinate clamped. It stops after the first point that needed none, so interior points
        // are not checked here.
        for (index in 0 until max step 2) {
            if (!nudged) {
                break
            }
            val pointX = points[index].toInt()
            val pointY = points[index + 1].toInt()
            // toInt truncates toward zero, so an accepted x lies strictly between -2 and width +
            // 1. For example, with width 100, x = 100.7 truncates to 100 and is clamped to 99.
            if (pointX >= -1 && pointX <= width && pointY >= -1 && pointY <= height) {
                if (pointX == -1) {
                    points[index] = 0.0f
                    nudged = true
                } else if (pointX != width) {
                    nudged = false
                } else {
                    points[index] = (width - 1).toFloat()
                    nudged = true
                }
                if (pointY == -1) {
                    points[index + 1] = 0.0f
                    nudged = true
                } else if (pointY == height) {
                    points[index + 1] = (height - 1).toFloat()
                    nudged = true
                }
            } else {
                throw NotFoundException.INSTANCE
            }
        }
        // Performs the same check and clamp from the right end of the row, so both ends of the row
        // are covered.
        var nudgedBack = true
        var index = max - 2
        while (index >= 0 && nudgedBack) {
            val pointX = points[index].toInt()
            val pointY = points[index + 1].toInt()
            if (pointX >= -1 && pointX <= width && pointY >= -1 && pointY <= height) {
                if (pointX == -1) {
                    points[index] = 0.0f
                    nudgedBack = true
                } else if (pointX != width) {
                    nudgedBack = false
                } else {
                    points[index] = (width - 1).toFloat()
                    nudgedBack = true
                }
                if (pointY == -1) {
                    points[index + 1] = 0.0f
                    nudgedBack = true
                } else if (pointY == height) {
                    points[index + 1] = (height - 1).toFloat()
                    nudgedBack = true
                }
            } else {
                throw NotFoundException.INSTANCE
            }
            index -= 2
        }
        var column = 0
        while (column < max) {
            // Interior points were never bounds-checked. An out-of-range index from get is
            // therefore reported as NotFoundException, like the edge failures.
            try {
                if (image.get(points[column].toInt(), points[column + 1].toInt())) {
                    // column / 2 turns the pair offset back into the output x.
                    bitMatrix.set(column / 2, row)
                }
                column += 2
            } catch (e: ArrayIndexOutOfBoundsException) {
                throw NotFoundException.INSTANCE
            }
        }
    }
    return bitMatrix
}

fun read(buffer: MappedByteBuffer): MetadataList {
    var start = -1L
    // Works on a duplicate so the caller's buffer keeps its own position and byte order.
    val bb = buffer.duplicate()
    bb.order(ByteOrder.BIG_ENDIAN)
    // Skips the 4-byte sfntVersion at the start of the font's table directory.
    bb.position(bb.position() + 4)
    // The table count is an unsigned 16-bit value. The mask keeps 0xFFFF as 65535 instead of -1,
    // so a count that large fails the limit below rather than skipping the loop.
    val numberOfEntries: Int = bb.getShort().toInt() and 65535
    // A directory with more than 100 table records is rejected as unreadable and ends in the
    // IOException at the bottom.
    if (numberOfEntries <= 100) {
        // Skips searchRange, entrySelector and rangeShift, three 16-bit fields, so the next read
        // lands on the first table record.
        bb.position(bb.position() + 6)
        var i = 0
        while (true) {
            if (i >= numberOfEntries) {
                // -1 marks "no meta table". The check after the loop depends on this reset.
                start = -1L
                break
            }
            // Each table record is 16 bytes: tag, checksum (skipped), offset (kept, unsigned) and
            // length (skipped). All four fields must be consumed for the next record to line up.
            val tag: Int = bb.getInt()
            bb.position(bb.position() + 4)
            start = bb.getInt().toLong() and 4294967295L
            bb.position(bb.position() + 4)
            // 'meta' table
            if (1835365473 == tag) {
                break
            }
            i++
        }
        if (start != -1L) {
            // Moves to the absolute offset of the meta table. Relative arithmetic gives the same
            // result as setting the position directly.
            bb.position(bb.position() + (start - bb.position()).toInt())
            // Skips the meta header's version, flags and reserved 32-bit fields to reach the
            // data-map count.
            bb.position(bb.position() + 12)
            val imageListLength: Long = bb.getInt().toLong() and 4294967295L
            var j = 0L
            while (j < imageListLength) {
                val hash: Int = bb.getInt()
                val offset = bb.getInt().toLong() and 4294967295L
                // The data length is read only to advance to the next 12-byte map record.
                bb.getInt()
                // 'Emji' or 'emji' entry
                if (1164798569 == hash || 1701669481 == hash) {
                    // Data-map offsets are relative to the start of the meta table. For example,
                    // start 1000 and offset 64 put the payload at 1064.
                    bb.position((offset + start).toInt())
                    val metadataList = MetadataList()
                    // The payload is a little-endian flatbuffer, unlike the big-endian font
                    // tables. The switch only affects this duplicate.
                    bb.order(ByteOrder.LITTLE_ENDIAN)
                    // The root offset is stored relative to its own position, so it is added to
                    // the current position to find the table.
                    val pos: Int = bb.getInt(bb.position()) + bb.position()
                    metadataList.bb = bb
                    metadataList.bb_pos = pos
                    // The vtable sits at the table position minus the signed offset stored there.
                    metadataList.vtable_start = pos - bb.getInt(pos)
                    metadataList.vtable_size = bb.getShort(metadataList.vtable_start).toInt()
                    return metadataList
                }
                j++
            }
        }
        // Reached when there is no meta table or when it has no matching emoji entry.
        throw IOException("Cannot read metadata.")
    }
    throw IOException("Cannot read metadata.")
}

/**
 * Takes the Android context from Globals, so Globals.context must be set before this is called.
 */
fun getOrNull(configuration: SemanticsConfiguration, key: SemanticsPropertyKey<*>): Any? {
    return configuration.props.get(key)
}

/**
 * Requires 0 <= origin <= fence <= array.size, with fence exclusive. origin > fence is checked
 * first so that its message names both values.
 */
fun spliterator(origin: Int, fence: Int, array: Array<out Any?>): GapBuffer {
    val length = array.size
    if (origin > fence) {
        throw ArrayIndexOutOfBoundsException("origin($origin) > fence($fence)")
    }
    if (origin < 0) {
        throw ArrayIndexOutOfBoundsException(origin)
    }
    if (fence > length) {
        throw ArrayIndexOutOfBoundsException(fence)
    }
    return GapBuffer(array, origin, fence, 1040)
}

