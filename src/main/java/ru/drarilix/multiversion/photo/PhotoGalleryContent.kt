/*
 * Shows a horizontal, full-screen image gallery that snaps to the nearest page once the user stops
 * scrolling. Nothing is composed until the screen size has been measured. The shared scroll state
 * drives both the LazyRow and the snap check: the check reads the current scroll offset, and when
 * scrolling is idle but the row rests between two items, it starts a snap through
 * PhotoGalleryLaunchScroll. A flag guards the snap so that only one runs at a time. The per-item
 * layout is built by PhotoGalleryRowContent.
 */
package ru.drarilix.multiversion.photo

import android.net.Uri
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CoroutineScope
import ru.drarilix.multiversion.documents.DrariLixContext

internal class PhotoGalleryContent(
    private val stateLazy: LazyListState,
    private val sizeScreen: MutableState<IntSize>,
    private val coroutineScope: CoroutineScope,
    private val stateImages: SnapshotStateList<PhotoGallery.ImageState>,
    private val sizeScreenDp: DpSize,
    private val contextDrariLix: DrariLixContext,
    private val uriBase: Uri,
    private val density: Density,
) {
    @Composable
    operator fun invoke() {
        // The pages are screen-sized and the snap math halves the width, so a zero width or height
        // means there is nothing meaningful to lay out yet.
        if (sizeScreen.value.width != 0 && sizeScreen.value.height != 0) {
            // With neverEqualPolicy, every write counts as a change, even one that writes the same
            // value again, so readers of this flag are always invalidated.
            val isScrollToItemInProgress = remember { mutableStateOf(false, neverEqualPolicy()) }
            // Reading .value below subscribes this composition to the scroll offset, so the snap
            // condition is checked again whenever the offset moves.
            val firstVisibleItemScrollOffset = remember {
                derivedStateOf {
                    stateLazy.firstVisibleItemScrollOffset
                }
            }
            // Once the user stops scrolling between two items, snap to one of them
            if (!stateLazy.isScrollInProgress && firstVisibleItemScrollOffset.value != 0 &&
                !isScrollToItemInProgress.value
            ) {
                // The flag is raised during composition, before the effect runs, so later
                // recompositions skip this branch and cannot start a second snap.
                // PhotoGalleryScrollJob clears it when it finishes.
                isScrollToItemInProgress.value = true
                // The constant key means the effect starts only when this branch enters
                // composition. Once the flag is true, the branch leaves composition. The scroll
                // itself is launched into coroutineScope, so it is not cancelled along with this
                // effect.
                LaunchedEffect(1) {
                    PhotoGalleryLaunchScroll(
                        coroutineScope = coroutineScope,
                        stateLazy = stateLazy,
                        sizeScreen = sizeScreen,
                        isScrollToItemInProgress = isScrollToItemInProgress,
                    )()
                }
            }

            val rowContent = PhotoGalleryRowContent(
                sizeScreenDp = sizeScreenDp,
                uriBase = uriBase,
                sizeScreen = sizeScreen,
                stateImages = stateImages,
                density = density,
                contextDrariLix = contextDrariLix,
            )
            // The same stateLazy is read by the snap check above, so the offset it sees is this
            // row's position.
            LazyRow(
                modifier = Modifier.fillMaxSize(),
                state = stateLazy,
                content = { rowContent(this) },
            )
        }
    }
}
