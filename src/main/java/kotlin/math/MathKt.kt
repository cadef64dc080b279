@file:JvmName("PhotoMathKt")

package kotlin.math

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.ColorStateListDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.core.graphics.drawable.DrawableCompat
import androidx.documentfile.provider.DocumentFile
import androidx.tracing.AppTrace
import ru.drarilix.multiversion.PhotoOwner
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.documents.DrariLixContext


/**
 * Creates a CornerRadius value with the provided [x] and [y] radius values,
 * packed into a Long.
 */
fun CornerRadius(x: Float, y: Float): Long =
    (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)


/**
 * Returns a clone of the byte array, or an empty byte array if [array] is null.
 */
inline fun ByteArray?.clone(): ByteArray {
    return this?.clone() ?: byteArrayOf()
}

/**
 * Uses DrawableCompat to wrap and mutate the drawable so that it can be tinted.
 *
 *
 * Returns `null` if the passed `Drawable` is `null`. Without a tint the
 * passed `Drawable` is only mutated below API 23.
 *
 * @param drawable The base drawable that should be mutated.
 * @param tint An optional tintlist; when set, the `Drawable` is wrapped and mutated.
 * @param tintMode An optional tintmode to be applied to the wrapped `Drawable`.
 *
 * @return The mutated `Drawable`.
 */
fun createTintableMutatedDrawableIfNeeded(
    drawable: Drawable?,
    tint: ColorStateList?,
    tintMode: PorterDuff.Mode?
): Drawable? {
    var drawableMutated: Drawable? = drawable
    val shouldMutate: Boolean = Build.VERSION.SDK_INT < 23
    if (drawableMutated != null) {
        if (tint != null) {
            // mutate() gives the wrapper its own state, so tinting it does not change
            // other drawables that share the same constant state.
            drawableMutated = DrawableCompat.wrap(drawableMutated)
            drawableMutated = drawableMutated.mutate()
            if (tintMode != null) {
                DrawableCompat.setTintMode(drawableMutated, tintMode)
            }
        } else if (shouldMutate) {
            // Mutation should not be done on platforms above API 22 if there is no
            // tint info
            drawableMutated.mutate()
        }
    }
    // The result may be a wrapper rather than the passed Drawable, so callers must use the
    // returned value.
    return drawableMutated
}

/**
 * This is a simple wrapper for getting a color list from a ColorDrawable.
 *
 *
 * Also works for ColorStateListDrawables on API 29 and above.
 *
 * @param drawable Drawable which might be a ColorDrawable
 */
fun getColorStateListOrNull(drawable: Drawable?): ColorStateList? {
    if (drawable is ColorDrawable) return ColorStateList.valueOf(drawable.color)
    // ColorStateListDrawable exists only from API 29, so below that only ColorDrawable is
    // recognised.
    if (Build.VERSION.SDK_INT >= 29) {
        return if (drawable is ColorStateListDrawable) drawable.colorStateList else null
    }
    return null
}

// Set the Drawable's tint, preferring the underlying api21.DrawableCompat native method.
fun setTint(d: Drawable, color: Int) {
    // Color.TRANSPARENT means "no tint", and the existing tint or filter is then cleared.
    val hasTint = color != Color.TRANSPARENT
    // On API 21 exactly, the tint is applied as an SRC_IN color filter. Every other level
    // goes through DrawableCompat.
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
        if (hasTint) {
            d.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        } else {
            // If we don't have a tint, ensure that we don't have a color filter set.
            d.colorFilter = null
        }
    } else {
        if (hasTint) {
            DrawableCompat.setTint(d, color)
        } else {
            DrawableCompat.setTintList(d, null)
        }
    }
}

val PhotoOwner?.ownerId: String
    get() {
        // The "NC_" prefix is cut off, so "NC_42" gives "42" and other ids pass through
        // unchanged. A null owner or a null id gives "".
        return this?.idPhotoOwner
            ?.let {
                it.takeIf { !it.startsWith("NC_") }
                    ?: it.substring(3)
            }
            ?: ""
    }

fun getOwnerTable(context: DrariLixContext, owner: PhotoOwner?): Int {
    // A null owner maps to table id 0.
    if (owner == null) return 0
    // "NC_" owners belong to the NewClients table. The `!!` calls throw if the metadata or
    // that table entry is absent.
    return if (owner.idPhotoOwner.startsWith("NC_")) {
        context.dbParams.metadata!!.Tables["NewClients"]!!.Id
    } else {
        owner.tableIdPhotoOwner
    }
}

fun retrievePhotos(
    contextDrarilix: DrariLixContext,
    `object`: PhotoOwner,
    uriPhotoRoot: Uri
): ArrayList<PhotoOwner.PhotoInfo> {
    // Static photos come first in the result, then database rows in cursor order.
    val list = ArrayList<PhotoOwner.PhotoInfo>()
    val staticPhotos = `object`.staticPhotos
    if (staticPhotos.isNotEmpty()) {
        for (uri in staticPhotos) {
            // Barcode URIs are not files, so they are listed without an existence check.
            if (uri.startsWith("barcode://")) {
                list.add(
                    PhotoOwner.PhotoInfo(
                        uri,
                        Uri.parse(uri),
                        PhotoOwner.PhotoState.Static
                    )
                )
            } else {
                val file: DocumentFile =
                    AppTrace.getSingleDocumentFile(
                        contextDrarilix.context,
                        uriPhotoRoot,
                        uri
                    )
                // Static paths with no file under uriPhotoRoot are silently left out.
                if (file.exists()) {
                    list.add(
                        PhotoOwner.PhotoInfo(
                            uri,
                            file.uri, PhotoOwner.PhotoState.Static
                        )
                    )
                }
            }
        }
    }
    // These query arguments come from ownerId and getOwnerTable, so "NC_" owners are
    // looked up by stripped id and NewClients table id.
    val cursor = contextDrarilix.db.rawQuery(
        "SELECT Path FROM Photos WHERE ObjectId=? AND ObjectType=?",
        arrayOf(
            `object`.ownerId, getOwnerTable(contextDrarilix, `object`).toString()
        )
    )
    // `use` closes the cursor even if the loop throws.
    cursor.use {
        while (cursor.moveToNext()) {
            val path = cursor.getString(0)
            val file = AppTrace.getSingleDocumentFile(
                contextDrarilix.context,
                uriPhotoRoot,
                path
            )
            if (file.exists()) {
                val uri = cursor.getString(0)
                // Paths under the client or goods photo directories count as Old; any
                // other path counts as Static.
                val state = if (isUserPhoto(uri)) {
                    PhotoOwner.PhotoState.Old
                } else {
                    PhotoOwner.PhotoState.Static
                }
                list.add(PhotoOwner.PhotoInfo(uri, file.uri, state))
            }
        }
    }
    return list
}


fun retrieveUris(imagePaths: Collection<PhotoOwner.PhotoInfo>): ArrayList<Uri> {
    val imagesUriFiles = ArrayList<Uri>()
    for (item in imagePaths) {
        if (item.state != PhotoOwner.PhotoState.Deleted) {
            imagesUriFiles.add(item.uri)
        }
    }
    return imagesUriFiles
}

fun roundToInt(value: Float): Int {
    if (value.isNaN()) throw IllegalArgumentException("Cannot round NaN value.")
    // Math.round(Float) rounds half up and saturates at the Int range, so 2.5f gives 3 and
    // -2.5f gives -2.
    return Math.round(value)
}

fun roundToInt(value: Double): Int {
    if (value.isNaN()) throw IllegalArgumentException("Cannot round NaN value.")
    return when {
        // Math.round(Double) returns a Long, and toInt() would wrap. Out-of-range values
        // are clamped instead, so 3e9 gives Int.MAX_VALUE.
        value > Int.MAX_VALUE -> Int.MAX_VALUE
        value < Int.MIN_VALUE -> Int.MIN_VALUE
        else -> Math.round(value).toInt()
    }
}

fun roundToLong(value: Double): Long {
    if (value.isNaN()) throw IllegalArgumentException("Cannot round NaN value.")
    // Out-of-range values saturate at Long.MIN_VALUE or Long.MAX_VALUE.
    return Math.round(value)
}

fun isUserPhoto(fileName: String): Boolean {
    // The trailing "/" makes only entries inside the directory match, not names that
    // merely start with the directory name.
    return fileName.startsWith("${DatabaseParams.photoDirClients}/") ||
            fileName.startsWith("${DatabaseParams.photoDirGoods}/")
}

/**
 * Returns the visible bounds of a layout coordinate in its local coordinates.
 * @see LayoutCoordinates.boundsInRoot
 * @see LayoutCoordinates.boundsInWindow
 */
fun LayoutCoordinates.visibleBounds(): Rect {
    // boundsInWindow is clipped by ancestors. Mapping its corners back gives the visible
    // part in local coordinates.
    val bounds = this.boundsInWindow()
    // Convert the window bounds to local coordinates.
    val topLeft = this.windowToLocal(Offset(bounds.left, bounds.top))
    val bottomRight = this.windowToLocal(Offset(bounds.right, bounds.bottom))
    return Rect(left = topLeft.x, top = topLeft.y, right = bottomRight.x, bottom = bottomRight.y)
}

/**
 * `true` when the HTTP header is not a hop-by-hop header. Hop-by-hop headers are
 * meaningful only for a single transport-level connection, and shouldn't be stored by
 * caches nor transmitted by proxies.
 */
fun isEndToEnd(fieldName: String): Boolean =
    !(("Connection").equals(fieldName, ignoreCase = true)
            || ("Keep-Alive").equals(fieldName, ignoreCase = true)
            || ("Proxy-Authenticate").equals(fieldName, ignoreCase = true)
            || ("Proxy-Authorization").equals(fieldName, ignoreCase = true)
            || ("TE").equals(fieldName, ignoreCase = true)
            || ("Trailers").equals(fieldName, ignoreCase = true)
            || ("Transfer-Encoding").equals(fieldName, ignoreCase = true)
            || ("Upgrade").equals(fieldName, ignoreCase = true))

abstract class AppMathKt {

    /**
     * This does nothing unless a subclass overrides it.
     */
    open fun setAppearanceLightStatusBars(darkContent: Boolean) {}

    open fun setAppearanceLightNavigationBars(darkContent: Boolean) {}

    abstract fun show()

}
