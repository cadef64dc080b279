/*
 * Draws a good's photos as a horizontal strip that follows the anchored swipe state, loading each
 * photo lazily. Each composition checks the swipe target index; an empty slot is filled at once
 * from the bitmap cache, or else by launching an ImageSwipeLoader. Filled slots are then drawn,
 * each shifted by ImageOffset so that only the current one lines up with the frame.
 */
package ru.drarilix.catalog.ui.controls

import android.graphics.Bitmap

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.FixedScale
import androidx.compose.ui.unit.IntSize
import androidx.tracing.AppTrace as Trace

import com.huawei.hms.opendevice.p

import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.photo.BitmapManager.Companion.cache
import ru.drarilix.multiversion.photo.getPhotoRootUri

@OptIn(ExperimentalFoundationApi::class)
internal class ImagesContent(
    private val stateSwipe: AnchoredDraggableState<Int>,
    private val imageFiles: Array<String>,
    private val contextDrariLix: DrariLixContext,
    private val sizeImage: IntSize,
    private val good: Good,
) {
    @Composable
    fun Content() {
        // One slot per image file; a placeholder when the good has no photos
        val images = remember(good, imageFiles) {
            // The list is keyed on good and imageFiles, so a new good or file set starts over with
            // fresh slots.
            mutableStateListOf<Any?>().also {
                if (imageFiles.isNotEmpty()) {
                    // Null marks an unloaded slot; 3 files give [null, null, null].
                    it.addAll(arrayOfNulls(imageFiles.size))
                } else {
                    it.add(p.getImage())
                }
            }
        }

        // targetValue is the anchor the swipe is heading to, so loading can begin before the drag
        // settles.
        val idxImageToSwipe: Int = stateSwipe.targetValue

        // With no files the list holds one entry at index 0 while imageFiles.size is 0, so loading
        // is skipped.
        if (idxImageToSwipe < imageFiles.size) {
            if (images[idxImageToSwipe] == null) {
                val filePath = imageFiles[idxImageToSwipe]

                val uri = Trace.appendPath(getPhotoRootUri(contextDrariLix.context, contextDrariLix.dbParams), filePath)

                // The size suffix is added to the cache key only for a known size
                val key = uri.toString() +
                        if (sizeImage.width > 0 && sizeImage.height > 0)
                            "_" + sizeImage.width + "x" + sizeImage.height
                        else ""
                // The cache holds weak references, so a hit may still give null once the bitmap is
                // collected; access is synchronized on the cache object.
                val bitmap: Bitmap? = synchronized(cache) { cache.get(key) }?.get()

                // A usable cache entry fills the slot during composition without starting a
                // coroutine.
                if (bitmap != null) {
                    images[idxImageToSwipe] = bitmap.asImageBitmap()
                } else {
                    val swipeLoader = remember(idxImageToSwipe, contextDrariLix, filePath, sizeImage) {
                        ImageSwipeLoader(images, idxImageToSwipe, contextDrariLix, filePath, sizeImage)
                    }
                    // When the target index changes, the effect's keys change, so a running load
                    // is cancelled and a new one starts.
                    LaunchedEffect(good, idxImageToSwipe, swipeLoader) {
                        swipeLoader.swipe()
                    }
                }
            }
        }

        // Null slots match no branch and are not drawn.
        images.forEachIndexed { idx, image ->
            when (image) {
                is ImageBitmap -> {
                    val offsetLambda = remember(stateSwipe, idx, sizeImage) {
                        ImageOffset(stateSwipe, idx, sizeImage)
                    }
                    Image(
                        bitmap = image,
                        contentDescription = good.Descr,
                        modifier = Modifier.offset(offsetLambda),
                        contentScale = ContentScale.Fit
                    )
                }
                is ImageVector -> {
                    val offsetLambda = remember(stateSwipe, idx, sizeImage) {
                        ImageOffset(stateSwipe, idx, sizeImage)
                    }
                    // Vector images are drawn at double scale, at 20% opacity and tinted with the
                    // theme's onSurface color.
                    Image(
                        imageVector = image,
                        contentDescription = good.Descr,
                        modifier = Modifier.offset(offsetLambda),
                        contentScale = FixedScale(2f),
                        alpha = 0.2f,
                        colorFilter = ColorFilter.tint(
                            color = MaterialTheme.colorScheme.onSurface,
                            blendMode = BlendMode.SrcIn
                        )
                    )
                }
            }
        }
    }
}
