/*
 * Describes one document kind: its class, factories to create or load an instance, its activity,
 * description, prefixes, tables and icon. It can travel in an Intent or Bundle as a Parcelable,
 * and writeToParcel must keep the Parcel constructor's field order because values are read back by
 * position. Identity rests on the document class alone.
 */
package ru.drarilix.multiversion.documents

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable
import java.util.UUID
import ru.drarilix.multiversion.database.Metadata.Table

class DocInfo(val DocClass: Class<*>, val new: (DrariLixContext) -> DrariLixDocument, val load: (DrariLixContext, Int) -> DrariLixDocument, val ActivityClass: Class<*>, val Descr: String, val exportPrefix: String, val HeaderTable: Table, val TableTable: Table?, val drawableId: Int, val photoPrefix: String) : Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel writes them; HeaderTable and the strings
     * must be present, while TableTable may be null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readSerializable() as Class<*>,
            parcel.readSerializable() as (DrariLixContext) -> DrariLixDocument,
            parcel.readSerializable() as (DrariLixContext, Int) -> DrariLixDocument,
            parcel.readSerializable() as Class<*>,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readParcelable<Table>(Table::class.java.classLoader)!!,
            parcel.readParcelable<Table>(Table::class.java.classLoader),
            parcel.readInt(),
            parcel.readString()!!) {
    }

    /**
     * Two descriptions are equal when their document classes share a canonical name, whatever the
     * other fields hold; classes without a canonical name all compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other == null) return false
        if (other !is DocInfo) return false

        return (DocClass.canonicalName == other.DocClass.canonicalName)
    }

    override fun hashCode(): Int {
        // Agrees with equals: the hash comes from the canonical name, or is 0 when the class has
        // none.
        return DocClass.canonicalName?.hashCode() ?: 0
    }

    override fun toString(): String {
        return Descr
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(DocClass)
        // The factories must be Serializable lambdas, otherwise this cast throws
        // ClassCastException.
        parcel.writeSerializable(new as Serializable)
        parcel.writeSerializable(load as Serializable)
        parcel.writeSerializable(ActivityClass)
        parcel.writeString(Descr)
        parcel.writeString(exportPrefix)
        parcel.writeParcelable(HeaderTable, flags)
        parcel.writeParcelable(TableTable, flags)
        parcel.writeInt(drawableId)
        parcel.writeString(photoPrefix)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocInfo> = object : Parcelable.Creator<DocInfo> {
            override fun createFromParcel(parcel: Parcel): DocInfo = DocInfo(parcel)
            override fun newArray(size: Int): Array<DocInfo?> = arrayOfNulls(size)
        }
    }
}
