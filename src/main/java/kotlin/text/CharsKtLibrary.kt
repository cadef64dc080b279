@file:JvmName("CharsKtLibrary")
package kotlin.text

import android.database.sqlite.SQLiteDatabase
import androidx.compose.animation.rememberSplineBasedDecay
import androidx.compose.foundation.gestures.DefaultFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridSlotCache
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridSlots
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase
import androidx.tracing.AppTrace as Trace
import androidx.viewpager2.widget.FakeDrag
import java.util.concurrent.CopyOnWriteArrayList

// Moved out of CharsKt.kt: copies of library code (the stdlib's char helpers, Compose's lazy grid
// and packed sizes, the SQLite wrapper cache) that the libraries supply and nothing in the app calls.
// Packs both float bit patterns into one Long: x in the high 32 bits, y in the low 32 bits.

fun DpOffset(x: Float, y: Float): Long = x.toRawBits().toLong() shl 32 or (y.toRawBits().toLong() and 0xffffffffL)

// Packs both float bit patterns into one Long: width in the high 32 bits, height in the low 32 bits.

fun DpSize(width: Float, height: Float): Long = width.toRawBits().toLong() shl 32 or (height.toRawBits().toLong() and 0xffffffffL)

@Composable
fun LazyVerticalGrid(
    columns: GridCells.Fixed,
    modifier: Modifier = Modifier,
    state: LazyGridState = rememberLazyGridState(),
    contentPadding: PaddingValues = PaddingValues(0.dp),
    reverseLayout: Boolean = false,
    verticalArrangement: Arrangement.Vertical = if (!reverseLayout) Arrangement.Top else Arrangement.Bottom,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    flingBehavior: DefaultFlingBehavior = rememberSplineBasedDecay<Float>().let { decay ->
        remember(decay) { DefaultFlingBehavior(decay) }
    },
    userScrollEnabled: Boolean = true,
    content: LazyGridScope.() -> Unit
) {
    // The slots are recomputed only when the columns, the arrangement or the padding change.
    val cache = remember(columns, horizontalArrangement, contentPadding) {
        GridSlotCache { constraints ->
            // Cell widths and positions across the grid width without the horizontal padding.
            val gridWidth = constraints.maxWidth -
                contentPadding.calculateStartPadding(LayoutDirection.Ltr).roundToPx() -
                contentPadding.calculateEndPadding(LayoutDirection.Ltr).roundToPx()
            with(columns) {
                calculateCrossAxisCellSizes(gridWidth, horizontalArrangement.spacing.roundToPx())
            }.toIntArray().let { sizes ->
                val positions = IntArray(sizes.size)
                with(horizontalArrangement) {
                    // arrange writes each cell's offset into positions, one entry per size.
                    arrange(gridWidth, sizes, LayoutDirection.Ltr, positions)
                }
                LazyGridSlots(sizes, positions)
            }
        }
    }
    Trace.LazyGrid(
        modifier,
        state,
        cache,
        contentPadding,
        reverseLayout,
        true,
        flingBehavior,
        userScrollEnabled,
        verticalArrangement,
        horizontalArrangement,
        content
    )
}

fun checkRadix(radix: Int) {
    // A radix outside 2..36, for example 1 or 37, throws IllegalArgumentException.
    if (radix !in 2..36) {
        throw IllegalArgumentException("radix ${radix} was not in valid range ${2..36}")
    }
}

fun equals(first: Char, second: Char, ignoreCase: Boolean): Boolean {
    if (first == second) {
        return true
    }
    if (!ignoreCase) {
        return false
    }
    // Both characters are compared after uppercasing. If the uppercase forms differ, their
    // lowercase forms are compared too, so characters that agree only in lowercase still match.
    val upperCase = first.uppercaseChar()
    val upperCase2 = second.uppercaseChar()
    if (upperCase != upperCase2) {
        return upperCase.lowercaseChar() == upperCase2.lowercaseChar()
    }
    return true
}

fun getWrappedDb(refHolder: FakeDrag, sqLiteDatabase: SQLiteDatabase): FrameworkSQLiteDatabase {
    // The cached wrapper is reused while it wraps this same database. A null or different delegate
    // gets replaced by a new wrapper, which is stored back.
    var mScrollEventAdapter = refHolder.mScrollEventAdapter as FrameworkSQLiteDatabase?
    if (mScrollEventAdapter == null || mScrollEventAdapter!!.delegate != sqLiteDatabase) {
        mScrollEventAdapter = FrameworkSQLiteDatabase(sqLiteDatabase)
        refHolder.mScrollEventAdapter = mScrollEventAdapter
    }
    return mScrollEventAdapter!!
}

var listeners: CopyOnWriteArrayList<Any>? = null

/**
 * isSpaceChar also accepts space separators such as no-break space, which Character.isWhitespace
 * rejects.
 */
fun isWhitespace(ch: Char): Boolean = Character.isWhitespace(ch) || Character.isSpaceChar(ch)
