/*
 * Pairs a PKODocument55Parcelable with client text, an optional sum error and a modified flag, as
 * a parcelable PKOState54. copy rebuilds the state with new values. writeToParcel writes the
 * document's fields first and then the three extras, and CREATOR supplies the reader.
 */
package ru.belrorex.documents.pko

import android.os.Parcel
import android.os.Parcelable
import ru.pelsatro.documents.pko.PKODocument54
import ru.pelsatro.documents.pko.PKOState54
import ru.belrorex.documents.BuyDocument55Parcelable

class PKOState55Parcelable(
    override val doc: PKODocument55Parcelable,
    override val aboutClient: String,
    override val errorSum: Throwable?,
    override val isModified: Boolean
) : PKOState54(doc, aboutClient), Parcelable {

    /**
     * doc must be a PKODocument55Parcelable; any other PKODocument54 makes the cast throw
     * ClassCastException.
     */
    override fun copy(doc: PKODocument54, aboutClient: String, errorSum: Throwable?, isModified: Boolean): PKOState54 =
        PKOState55Parcelable(doc as PKODocument55Parcelable, aboutClient, errorSum, isModified)

    override fun hashCode(): Int {
        var result = doc.hashCode()
        result = 31 * result + aboutClient.hashCode()
        result = 31 * result + (errorSum?.hashCode() ?: 0)
        result = 31 * result + (if (isModified) 1231 else 1237)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PKOState55Parcelable) return false
        if (doc != other.doc) return false
        if (aboutClient != other.aboutClient) return false
        // Throwable keeps identity equality, so two states holding different exception instances
        // are unequal even when their messages match.
        if (errorSum != other.errorSum) return false
        if (isModified != other.isModified) return false

        return true
    }

    override fun toString(): String = "PKOState55Parcelable(doc=$doc" +
        ", aboutClient=$aboutClient" +
        ", errorSum=$errorSum" +
        ", isModified=$isModified)"

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        // The document is written inline with no class marker, so the reader must read its fields
        // directly and then read aboutClient.
        doc.writeToParcel(this, flags)
        writeString(aboutClient)
        // errorSum may be null, and writeSerializable accepts null.
        writeSerializable(errorSum)
        writeInt(if (isModified) 1 else 0)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PKOState55Parcelable> = BuyDocument55Parcelable.Creator(3)
    }
}
