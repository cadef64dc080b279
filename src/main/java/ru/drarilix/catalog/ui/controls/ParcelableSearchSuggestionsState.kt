/*
 * Carries a position, a width, a shown flag and string-number pairs for search suggestions, and
 * writes itself to a Parcel and is rebuilt through CREATOR. Equality and hashing compare the items
 * array by its contents. createFromParcel must read the fields in exactly the order writeToParcel
 * writes them.
 */
package ru.drarilix.catalog.ui.controls

import android.os.Parcel
import android.os.Parcelable

data class ParcelableSearchSuggestionsState(
    val positionX: Float,
    val positionY: Float,

    val width: Int,

    val isShown: Boolean,

    val items: Array<out Pair<String, Int>>
): Parcelable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ParcelableSearchSuggestionsState

        if (positionX != other.positionX) return false
        if (positionY != other.positionY) return false
        if (width != other.width) return false
        if (isShown != other.isShown) return false
        // This override exists because the generated data class equals would compare the array by
        // reference.
        if (!items.contentEquals(other.items)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = positionX.hashCode()
        result = 31 * result + positionY.hashCode()
        result = 31 * result + width
        result = 31 * result + isShown.hashCode()
        result = 31 * result + items.contentHashCode()
        return result
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloat(positionX)
        dest.writeFloat(positionY)

        dest.writeInt(width)

        // The flag is stored as 1 or 0, and the reader treats any non-zero value as true.
        dest.writeInt(if (isShown) 1 else 0)

        val itemsLength = items.size
        // The length comes first so the reader can size the array. Each Pair goes through
        // writeSerializable.
        dest.writeInt(itemsLength)
        for (i in 0 ..< itemsLength) {
            dest.writeSerializable(items[i])
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ParcelableSearchSuggestionsState> {
            // Kotlin evaluates named arguments in the order they are written, so the reads go
            // float, float, width, flag, length, items, matching the writes.
            @Suppress("UNCHECKED_CAST", "DEPRECATION")
            override fun createFromParcel(source: Parcel): ParcelableSearchSuggestionsState =
                ParcelableSearchSuggestionsState(
                    positionX = source.readFloat(),
                    positionY = source.readFloat(),

                    width = source.readInt(),

                    isShown = source.readInt() != 0,

                    items = Array(source.readInt()) {
                        // With two items, 2 is read first and then two serialized pairs; the cast
                        // to Pair<String, Int> doesn't check element types at runtime.
                        source.readSerializable() as Pair<String, Int>
                    },
                )

            override fun newArray(size: Int): Array<ParcelableSearchSuggestionsState?> = arrayOfNulls(size)
        }
    }
}
