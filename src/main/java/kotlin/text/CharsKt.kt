@file:JvmName("GoodImagesKt")
package kotlin.text

import android.database.sqlite.SQLiteDatabase
import androidx.compose.animation.core.tween
import androidx.compose.animation.rememberSplineBasedDecay
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.DefaultFlingBehavior
import androidx.compose.foundation.gestures.MapDraggableAnchors
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.anchoredDraggable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridSlotCache
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridSlots
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase
import androidx.tracing.AppTrace as Trace
import androidx.viewpager2.widget.FakeDrag
import okhttp3.internal.ws.WebSocketProtocol
import ru.drarilix.catalog.ui.controls.GoodImagesPreviewState
import ru.drarilix.multiversion.database.Countable
import ru.drarilix.multiversion.database.GoodRest
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.documents.DrariLixContext
import java.util.concurrent.CopyOnWriteArrayList

var _print: ImageVector? = null

@Composable
fun CurrentPhotoIndicator(
    photoFilenames: Array<String>,
    state: AnchoredDraggableState<Int>
) {
    // The indicator is drawn only when there are two or more photos.
    if (photoFilenames.size < 2) {
        return
    }
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.End,
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 0.dp, top = 0.dp, end = 8.dp, bottom = 8.dp)
    ) {
        for (index in photoFilenames.indices) {
            Surface(
                modifier = Modifier.size(5.dp),
                color = if (index == state.currentValue) Color.Gray else Color.White,
                shape = RoundedCornerShape(2.5.dp),
                border = BorderStroke(1.dp, Color.Gray),
            ) {}
        }
    }
}

// Packs both float bit patterns into one Long: x in the high 32 bits, y in the low 32 bits.
fun DpOffset(x: Float, y: Float): Long = x.toRawBits().toLong() shl 32 or (y.toRawBits().toLong() and 0xffffffffL)

// Packs both float bit patterns into one Long: width in the high 32 bits, height in the low 32 bits.
fun DpSize(width: Float, height: Float): Long = width.toRawBits().toLong() shl 32 or (height.toRawBits().toLong() and 0xffffffffL)

@Composable
fun GoodImagesPreview(
    contextDrariLix: DrariLixContext,
    packedSize: Long,
    good: Good,
    allPhotos: Boolean,
    shape: Shape,
    onCurrentPhoto: ((Any?, String) -> Unit)? = null
) {
    // The low 32 bits hold the height and the high 32 bits hold the width, both read as whole
    // pixels. For example, (300L shl 32) or 200L gives width 300 and height 200.
    val height = packedSize.toInt()
    val width = (packedSize shr 32).toInt()
    // A zero width or height draws nothing and creates no remembered state.
    if (height == 0 || width == 0) {
        return
    }
    val state = remember {
        val staticPhotos = good.staticPhotos
        // At most 10 photos are shown when allPhotos is set, otherwise only the first one.
        val photoFilenames = staticPhotos.take(if (allPhotos) 10 else 1).toTypedArray()
        // One anchor per photo, each one view width further to the left.
        val mapDraggableAnchors = if (photoFilenames.isEmpty()) {
            // With no photos there is still a single anchor at 0, so the drag state has an anchor
            // for value 0.
            MapDraggableAnchors(
                buildMap {
                    this[0] = 0.0f
                }
            )
        } else {
            MapDraggableAnchors(
                buildMap {
                    for (nextInt in photoFilenames.indices) {
                        // Each anchor offset is minus the width times the index, with the width
                        // raised to at least 1. With a width of 300 and three photos, the anchors
                        // are 0, -300 and -600.
                        this[nextInt] =
                            (-(if ((packedSize shr 32).toInt() < 1) 1 else (packedSize shr 32).toInt())).toFloat() * nextInt
                    }
                }
            )
        }
        // With neverEqualPolicy, every assignment notifies readers, even when the new value equals
        // the old one.
        mutableStateOf(
            GoodImagesPreviewState(
                photoFilenames = photoFilenames,
                anchors = mapDraggableAnchors
            ),
            neverEqualPolicy()
        )
    }

    // This is remembered without keys, so it is built only once from the first anchors. Later
    // changes to state.value.anchors do not reach it.
    val draggableState = remember {
        AnchoredDraggableState(
            anchors = state.value.anchors,
            animationSpec = tween()
        )
    }
    if (onCurrentPhoto != null) {
        val length = state.value.photoFilenames.size
        val currentValue = draggableState.currentValue
        // The range check guards the empty case, where anchor 0 exists but there is no photo to
        // index. The callback runs on every recomposition that reads currentValue, not only when
        // the value changes.
        if (currentValue in 0..<length) {
            onCurrentPhoto(
                draggableState.currentValue,
                state.value.photoFilenames[draggableState.currentValue]
            )
        }
    }
    val localDensity = LocalDensity.current
    // Pixel sizes become dp through the current density, so the box covers exactly packedSize
    // pixels.
    val dpSize = with(localDensity) { DpSize(width.toDp(), height.toDp()) }
    Box(
        modifier = Modifier
            .size(
                width = dpSize.width,
                height = dpSize.height
            )
            .anchoredDraggable(
                state = draggableState,
                orientation = Orientation.Horizontal
            ),
        contentAlignment = Alignment.TopStart
    ) {
        Images(
            contextDrariLix,
            IntSize(width, height),
            draggableState,
            good,
            shape,
            state.value.photoFilenames
        )
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.BottomEnd
        ) {
            CurrentPhotoIndicator(
                state.value.photoFilenames,
                draggableState
            )
        }
    }
}

@Composable
fun Images(
    context: DrariLixContext,
    sizeImage: IntSize,
    state: AnchoredDraggableState<Int>,
    good: Good,
    shape: Shape,
    photoFilenames: Array<String>
) {
    Surface(
        modifier = Modifier.fillMaxSize(),
        shape = shape,
        color = MaterialTheme.colorScheme.surfaceContainerLow
    ) {
        ImagesContent(
            state,
            photoFilenames,
            context,
            sizeImage,
            good
        )
    }
}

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

fun restsStorage(rests: Map<*, *>, storage: Storage, sumAll: Boolean): GoodRest {
    // A void storage yields the sum of all rests. Otherwise the entry for storage.Id is used, and
    // a missing entry becomes Countable(0.0).
    val rest: GoodRest =
        if (storage.isVoid()) (if (sumAll) WebSocketProtocol.sum(rests.values) else WebSocketProtocol.sum(rests.values)) else rests[storage.Id] as GoodRest? ?: Countable(0.0)
    return rest
}
