/*
 * Produces a displayable photo for one file path. It finds the photo document under the photo
 * root, downloads the file when it is absent, then builds a preview bitmap of the requested size
 * through the shared bitmap cache.
 */
package ru.drarilix.catalog.ui.controls

import ru.drarilix.catalog.Utils.Companion.hostUrl
import android.graphics.Bitmap
import android.net.Uri

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.IntSize
import androidx.tracing.AppTrace as Trace

import com.huawei.hms.opendevice.p

import java.lang.ref.WeakReference
import kotlin.coroutines.cancellation.CancellationException

import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.photo.BitmapManager.Companion.cache
import ru.drarilix.multiversion.photo.createPreviewImage
import ru.drarilix.multiversion.photo.downloadPhoto
import ru.drarilix.multiversion.photo.getPhotoRootUri

internal class PhotoBitmapLoader(
    private val context: DrariLixContext,
    private val filePath: String,
    private val sizeImage: IntSize
) {
    /**
     * Returns an ImageBitmap when the photo can be read, and otherwise p.getImage(). This
     * fallback is also used when a path part is missing or the download throws.
     */
    suspend fun load(): Any {
        // The server address is hostUrl followed by the catalog, sellers, dbParams text and photos
        // segments.
        val url = Uri.Builder()
            .encodedPath(hostUrl("https://catalog.example"))
            .appendPath("catalog")
            .appendPath("sellers")
            .appendPath(context.dbParams.toString())
            .appendPath("photos")
            .build()

        val width = sizeImage.width
        val height = sizeImage.height

        val uri = Trace.appendPath(getPhotoRootUri(context.context, context.dbParams), filePath)

        val photoDocumentFile = Trace.getSingleDocumentFile(context.context, uri)

        // A null document file skips all loading and reaches the final fallback.
        photoDocumentFile?.let {
            // The photo is missing locally, so it is downloaded from the server first
            if (!it.exists()) {
                // The download needs the file name, the parent directory and its directory
                // document; if any is null, the fallback is returned.
                val fileName = uri.lastPathSegment ?: return p.getImage()
                val pathDocumentFile = Trace.getParent(it.uri) ?: return p.getImage()
                val path = Trace.getDirDocumentFile(context.context, pathDocumentFile) ?: return p.getImage()
                try {
                    downloadPhoto(
                        context.context,
                        url,
                        fileName,
                        path,
                        ByteArray(16384)
                    )
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so the caller's coroutine stops, rather than
                    // treating it as a failed download.
                    throw e
                } catch (e: Exception) {
                    // Download failures end here instead of propagating to the caller.
                    return p.getImage()
                }
            }

            // A 300 by 200 request gives a key ending in _300x200, so each size of a photo is
            // cached separately.
            val key = uri.toString() + "_" + width + "x" + height
            var bitmap: Bitmap? = synchronized(cache) { cache.get(key) }?.get()
            if (bitmap == null) {
                bitmap = createPreviewImage(context.context, uri, width, height)
                // The new bitmap is stored as a weak reference, so later lookups miss once it is
                // collected.
                synchronized(cache) { cache.put(key, WeakReference(bitmap)) }
            }
            // If createPreviewImage returns null, control leaves this block and reaches the
            // fallback below.
            bitmap?.let { bmp ->
                return bmp.asImageBitmap()
            }
        }
        return p.getImage()
    }
}
