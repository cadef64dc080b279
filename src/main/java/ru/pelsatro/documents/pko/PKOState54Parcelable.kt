/*
 * Makes PKOState54 parcelable. The document's fields go first and are written and read by the
 * document's own methods, followed by aboutClient, errorSum and isModified.
 */
package ru.pelsatro.documents.pko

import android.os.Parcel
import android.os.Parcelable

class PKOState54Parcelable(
    override val doc: PKODocument54Parcelable,
    override val aboutClient: String,
    override val errorSum: Throwable?,
    override val isModified: Boolean,
) : PKOState54(doc, aboutClient), Parcelable {
    /**
     * Reads in writeToParcel's order. A null aboutClient becomes "", errorSum is deserialized and
     * may be null, and any nonzero int sets isModified.
     */
    constructor(parcel: Parcel) : this(
        doc = PKODocument54Parcelable.CREATOR.createFromParcel(parcel),
        aboutClient = parcel.readString().orEmpty(),
        errorSum = parcel.readSerializable() as Throwable?,
        isModified = parcel.readInt() != 0
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The document is written inline rather than through writeParcelable, so no class name
        // precedes it. This is why the reader calls the document CREATOR directly.
        doc.writeToParcel(out, flags)
        out.writeString(aboutClient)
        out.writeSerializable(errorSum)
        out.writeInt(if (isModified) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PKOState54Parcelable> =
            object : Parcelable.Creator<PKOState54Parcelable> {
                override fun createFromParcel(parcel: Parcel) = PKOState54Parcelable(parcel)

                override fun newArray(size: Int) = arrayOfNulls<PKOState54Parcelable>(size)
            }
    }
}
