package ru.drarilix.multiversion.photo

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntSize
import androidx.tracing.AppTrace
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.drarilix.multiversion.documents.DrariLixContext

/*
 * The photo gallery's composables: a row of full-screen pictures that snaps to one picture, zooms
 * by pinch or double tap and pans a zoomed picture. Each picture's state value is a StateImage:
 * the loaded picture's size in pixels (zero until loaded) and its scale.
 */

internal fun StateImage.intSize() = IntSize((size shr 32).toInt(), size.toInt())

internal fun stateImage(size: IntSize, scale: Float) =
    StateImage((size.width.toLong() shl 32) or (size.height.toLong() and 0xFFFFFFFFL), scale)

/** The scale at which a picture of size image fits whole into container (1 while either is unknown). */
fun getImageDefaultScale(image: IntSize, container: IntSize): Float =
    if (image.width == 0 || image.height == 0 || container.width == 0 || container.height == 0) 1f
    else min(container.width.toFloat() / image.width, container.height.toFloat() / image.height)

/**
 * The pictures imagePaths (relative to uriBase, null: the database's photo folder; or whole uris), from
 * imageIndex on. A change of the gallery's size fits every loaded picture anew and resets the pans.
 */
@Composable
fun PhotoGallery(context: DrariLixContext, uriBase: Uri?, imagePaths: Array<String>, imageIndex: Int,
                 modifier: Modifier, listState: LazyListState) {
    val base = uriBase ?: remember { getPhotoRootUri(context.context, context.dbParams) }
    val sizeScreen = remember { mutableStateOf(IntSize.Zero) }
    val stateImages = remember(imagePaths) {
        mutableStateListOf(*imagePaths.mapIndexed { i, path ->
            PhotoGallery.ImageState(i, path, mutableStateOf<Any?>(stateImage(IntSize.Zero, 1f)), Offset.Zero)
        }.toTypedArray())
    }
    val density = LocalDensity.current
    val coroutineScope = rememberCoroutineScope()
    Box(modifier.fillMaxSize().onSizeChanged { size ->
        sizeScreen.value = size
        stateImages.indices.forEach { i ->
            @Suppress("UNCHECKED_CAST")
            val state = stateImages[i].stateAsyncImage as MutableState<Any?>
            val image = (state.value as StateImage).intSize()
            if (image != IntSize.Zero) state.value = stateImage(image, getImageDefaultScale(image, size))
            stateImages[i] = stateImages[i].copy(offset = Offset.Zero)
        }
    }) {
        val sizeScreenDp = with(density) { DpSize(sizeScreen.value.width.toDp(), sizeScreen.value.height.toDp()) }
        PhotoGalleryContent(listState, sizeScreen, coroutineScope, stateImages, sizeScreenDp, context, base, density)()
    }
}

/** The picture imagePath under uriBase, read off the main thread and drawn at its state's scale. */
@Composable
fun AsyncImage(context: DrariLixContext, imagePath: String, uriBase: Uri, stateAsyncImage: MutableState<*>,
               modifier: Modifier) {
    @Suppress("UNCHECKED_CAST")
    val state = stateAsyncImage as MutableState<Any?>
    val size = remember { mutableStateOf(IntSize.Zero) }
    val bitmap by produceState<android.graphics.Bitmap?>(null, imagePath, uriBase, size.value) {
        if (size.value == IntSize.Zero) return@produceState
        value = withContext(Dispatchers.IO) {
            try {
                // A path given as a whole uri (the photo screen's ImagePaths) is read as it is.
                val uri = Uri.parse(imagePath).takeIf { it.scheme != null } ?: AppTrace.appendPath(uriBase, imagePath)
                createPreviewImage(context.context, uri, size.value.width, size.value.height)
            } catch (e: Exception) {
                null
            }
        }
        value?.let { state.value = stateImage(IntSize(it.width, it.height), getImageDefaultScale(IntSize(it.width, it.height), size.value)) }
    }
    Box(modifier.onSizeChanged { size.value = it }) {
        val picture = bitmap ?: return@Box
        val scale = (state.value as StateImage).scale
        Image(picture.asImageBitmap(), contentDescription = imagePath, contentScale = ContentScale.None,
            modifier = Modifier.fillMaxSize().graphicsLayer(scaleX = scale, scaleY = scale))
    }
}

/**
 * Pinch zooms picture idxItem between its fitting scale and five times that; a zoomed picture
 * pans within its bounds, and takes the gesture from the row. Unzoomed one-finger moves stay with
 * the row, which scrolls.
 */
internal suspend fun AwaitPointerEventScope.onImagePointerEvent(
    idxItem: Int, screenSize: IntSize, stateImages: SnapshotStateList<PhotoGallery.ImageState>) {
    while (true) {
        val event = awaitPointerEvent()
        val item = stateImages.getOrNull(idxItem) ?: return
        val state = item.stateAsyncImage.value as? StateImage ?: continue
        val image = state.intSize()
        if (image == IntSize.Zero) continue
        val fit = getImageDefaultScale(image, screenSize)
        val zoom = event.calculateZoom()
        if (zoom == 1f && state.scale <= fit) continue
        val scale = (state.scale * zoom).coerceIn(fit, fit * 5)
        val pan = event.calculatePan()
        val maxX = max(0f, (image.width * scale - screenSize.width) / 2)
        val maxY = max(0f, (image.height * scale - screenSize.height) / 2)
        @Suppress("UNCHECKED_CAST")
        (item.stateAsyncImage as MutableState<Any?>).value = stateImage(image, scale)
        stateImages[idxItem] = item.copy(offset = Offset(
            (item.offset.x + pan.x).coerceIn(-maxX, maxX), (item.offset.y + pan.y).coerceIn(-maxY, maxY)))
        event.changes.forEach { it.consume() }
    }
}

/** A double tap: a zoomed picture goes back to fitting, a fitting one doubles; the pan resets. */
internal fun PhotoGallery.ImageState.toggleStateOnTap(sizeScreen: MutableState<IntSize>): PhotoGallery.ImageState {
    val state = stateAsyncImage.value as? StateImage ?: return this
    val fit = getImageDefaultScale(state.intSize(), sizeScreen.value)
    @Suppress("UNCHECKED_CAST")
    (stateAsyncImage as MutableState<Any?>).value = stateImage(state.intSize(), if (state.scale > fit) fit else fit * 2)
    return copy(offset = Offset.Zero)
}
