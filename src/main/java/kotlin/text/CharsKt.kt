/*
 * Shows a good's photos as a horizontally swipeable preview of a given pixel size, with a row of
 * position dots, and picks a stock rest for a storage. GoodImagesPreview builds the photo list and
 * one drag anchor per photo, and remembers them together with an AnchoredDraggableState under the
 * same keys. It passes that one state to Images, which draws the photos through ImagesContent, and
 * to CurrentPhotoIndicator, which marks the current index. restsStorage looks up a single
 * storage's rest in a map, or sums every rest when the storage is void.
 */
@file:JvmName("GoodImagesKt")
package kotlin.text

import android.database.sqlite.SQLiteDatabase
import androidx.compose.animation.core.tween
import androidx.compose.animation.rememberSplineBasedDecay
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.DraggableAnchors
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
import androidx.compose.foundation.lazy.grid.LazyGridScope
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
import androidx.tracing.AppTrace as Trace
import ru.drarilix.catalog.ui.controls.GoodImagesPreviewState
import ru.drarilix.catalog.ui.controls.ImagesContent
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
    // With fewer than two photos there is nothing to swipe between, so no dots are drawn.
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
            // One 5 dp dot per photo: the dot whose index equals the drag state's current value is
            // filled gray and the others white, all with a gray border.
            Surface(
                modifier = Modifier.size(5.dp),
                color = if (index == state.currentValue) Color.Gray else Color.White,
                shape = RoundedCornerShape(2.5.dp),
                border = BorderStroke(1.dp, Color.Gray),
            ) {}
        }
    }
}



@Composable
fun GoodImagesPreview(
    contextDrariLix: DrariLixContext,
    sizeImage: IntSize,
    good: Good,
    isSwipeable: Boolean,
    shape: Shape,
    onImageChanged: ((Any?, String) -> Unit)? = null
) {
    val height = sizeImage.height
    val width = sizeImage.width
    // A zero width or height draws nothing and builds no state, so anchors are never spaced by a
    // zero width.
    if (height == 0 || width == 0) {
        return
    }
    val state = remember(good, width, isSwipeable) {
        val staticPhotos = good.staticPhotos
        // At most 10 photos are shown when isSwipeable is set, otherwise only the first one.
        val photoFilenames = staticPhotos.take(if (isSwipeable) 10 else 1).toTypedArray()
        // One anchor per photo, each one view width further to the left.
        val mapDraggableAnchors = if (photoFilenames.isEmpty()) {
            // With no photos a single anchor at offset 0 still gives the drag state one value to
            // rest on.
            DraggableAnchors { 0 at 0.0f }
        } else {
            DraggableAnchors {
                    // Example: a width of 300 with three photos gives anchors 0 at 0, 1 at -300
                    // and 2 at -600, so dragging left moves to higher indices; the width < 1 guard
                    // keeps anchors at least one pixel apart.
                    for (nextInt in photoFilenames.indices) {
                        nextInt at
                            (-(if (width < 1) 1 else width)).toFloat() * nextInt
                    }
            }
        }
        // neverEqualPolicy treats every write to this state as a change, even when the new value
        // equals the old one.
        mutableStateOf(
            GoodImagesPreviewState(
                photoFilenames = photoFilenames,
                anchors = mapDraggableAnchors
            ),
            neverEqualPolicy()
        )
    }

    // This is remembered with the same keys as the photo state, so it is rebuilt together with
    // the anchors.
    val draggableState = remember(good, width, isSwipeable) {
        // Because the keys match the photo state, a new good, width or isSwipeable value rebuilds
        // this state too, and the preview goes back to photo 0.
        AnchoredDraggableState(
            initialValue = 0,
            anchors = state.value.anchors
        )
    }
    // The callback runs during composition, so it is called on every recomposition of this
    // function, not only when the index changes.
    if (onImageChanged != null) {
        val length = state.value.photoFilenames.size
        val currentValue = draggableState.currentValue
        // The range check protects the array lookup: with no photos the length is 0, so the
        // callback is skipped even though anchor 0 exists.
        if (currentValue in 0..<length) {
            onImageChanged(
                draggableState.currentValue,
                state.value.photoFilenames[draggableState.currentValue]
            )
        }
    }
    val localDensity = LocalDensity.current
    // Pixel sizes become dp through the current density, so the box covers exactly sizeImage
    // pixels.
    val dpSize = with(localDensity) { DpSize(width.toDp(), height.toDp()) }
    // The drag modifier sits on the outer box, so the photos and the dot overlay both take part in
    // the same horizontal drag.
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
        // Images and the indicator get the same draggableState, so the photo area and the dots
        // read the same current index.
        Images(
            contextDrariLix,
            IntSize(width, height),
            draggableState,
            good,
            shape,
            state.value.photoFilenames
        )
        // The dot overlay is placed after the photos, so it is drawn on top of them and aligned to
        // the bottom end corner.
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
    // The Surface clips its content to the given shape and fills the area behind the photos with
    // surfaceContainerLow.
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
        ).Content()
    }
}







fun restsStorage(rests: Map<*, *>, storage: Storage, sumAll: Boolean): GoodRest {
    // A void storage sums all values in rests through GoodRest.sum. Any other storage looks up its
    // Id, and a missing entry gives Countable(0.0). Each value is cast to GoodRest?, so a map
    // value of another type throws ClassCastException.
    val rest: GoodRest =
        if (storage.isVoid) (if (sumAll) GoodRest.sum(rests.values.map { it as GoodRest? }) else GoodRest.sum(rests.values.map { it as GoodRest? })) else rests[storage.Id] as GoodRest? ?: Countable(0.0)
    return rest
}
