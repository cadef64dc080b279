/*
 * Carries the inputs of a document-reason pick (table and pko ids, an optional date, client,
 * contract, firm, reason type and the already selected ids) so they can travel inside a Parcel.
 * writeToParcel flattens the fields one after another, and CREATOR rebuilds the object by reading
 * them in that same sequence. Adding, removing or reordering a field therefore means changing both
 * sides together.
 */
package ru.pelsatro.dbwidgets.docreason

import android.os.Parcel
import android.os.Parcelable
import java.util.Date
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Contract
import ru.drarilix.multiversion.dbobjects.Firm

data class DocReasonActivityState(val idTable: Int, val idPko: Int, val date: Date?,
                                  val client: Client, val contract: Contract, val firm: Firm,
                                  val typeReason: Int, val selected: Array<String>) : Parcelable {
    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(idTable)
        out.writeInt(idPko)
        // The date goes through the Serializable path, so a null date is written and later read
        // back as null.
        out.writeSerializable(date)
        out.writeParcelable(client, flags)
        out.writeParcelable(contract, flags)
        out.writeParcelable(firm, flags)
        out.writeInt(typeReason)
        out.writeStringArray(selected)
    }

    companion object {
        // Reads the fields back in the order written by writeToParcel
        @JvmField
        val CREATOR: Parcelable.Creator<DocReasonActivityState> = object : Parcelable.Creator<DocReasonActivityState> {
            override fun createFromParcel(parcel: Parcel): DocReasonActivityState {
                // The non-null assertions make reading throw a NullPointerException if the parcel
                // holds a null client, contract, firm or selected array.
                return DocReasonActivityState(
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readSerializable() as Date?,
                        parcel.readParcelable<Client>(Client::class.java.classLoader)!!,
                        parcel.readParcelable<Contract>(Contract::class.java.classLoader)!!,
                        parcel.readParcelable<Firm>(Firm::class.java.classLoader)!!,
                        parcel.readInt(),
                        parcel.createStringArray()!!)
            }

            override fun newArray(size: Int): Array<DocReasonActivityState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
