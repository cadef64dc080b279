/*
 * Pairs photo file names with drag anchors and defines equality, hashing and text output by the
 * array's contents rather than its identity.
 */
package ru.drarilix.catalog.ui.controls

import androidx.compose.foundation.gestures.DraggableAnchors

class GoodImagesPreviewState(
    val photoFilenames: Array<String>,
    val anchors: DraggableAnchors<Int>,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GoodImagesPreviewState

        // Two instances built from separate arrays holding the same names are therefore equal.
        if (!photoFilenames.contentEquals(other.photoFilenames)) return false
        if (anchors != other.anchors) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashing also goes by contents, so equal instances get equal hashes.
        var result = photoFilenames.contentHashCode()
        result = 31 * result + anchors.hashCode()
        return result
    }

    override fun toString(): String {
        return "GoodImagesPreviewState(photoFilenames=${photoFilenames.contentToString()}, anchors=$anchors)"
    }
}
