/*
 * Holds the fields of one order status (order, info, link, time, sort, completion) for table id
 * 58. The class does no database reads. Parceling first calls DbObject's parcel methods. It then
 * packs every field, Id and Descr included, into a nested InternalProps parcelable, and reading
 * unpacks them in the same order.
 */
package ru.drarilix.multiversion.dbobjects

import android.database.sqlite.SQLiteDatabase
import android.os.Parcel
import android.os.Parcelable

import java.util.Date

import ru.drarilix.multiversion.database.DatabaseParams

class OrderStatus : DbObject {

    var order: String = ""
    var info: String = ""
    var link: String = ""
    /**
     * Date(0) is the epoch, used as the "unset" time.
     */
    var time: Date = Date(0)
    var sort: Int = 0
    var isCompleted: Boolean = false

    /**
     * Empty status with every field at its default.
     */
    constructor(dbParams: DatabaseParams, db: SQLiteDatabase) : super(dbParams, db, 58);

    constructor(dbParams: DatabaseParams, db: SQLiteDatabase, id: String, descr: String, order: String, info: String, link: String, time: Date, sort: Int, completed: Boolean) : super(dbParams, db, id, descr, 58) {
        this.order = order
        this.info = info
        this.link = link
        this.time = time
        this.sort = sort
        this.isCompleted = completed
    }

    /**
     * Runs after super so the parcel position matches where writeObjToParcel put the
     * InternalProps. The !! throws when the parcel holds none.
     */
    override fun readObjFromParcel(parcel: Parcel) {
        super.readObjFromParcel(parcel)
        val props = parcel.readParcelable<InternalProps>(InternalProps::class.java.classLoader)!!
        this.Id = props.id
        this.Descr = props.descr
        this.order = props.order
        this.info = props.info
        this.link = props.link
        this.time = props.time
        this.sort = props.sort
        this.isCompleted = props.isCompleted
    }

    override fun writeObjToParcel(dest: Parcel, flags: Int) {
        super.writeObjToParcel(dest, flags)
        val props = InternalProps(
            Id,
            Descr,
            order,
            info,
            link,
            time,
            sort,
            isCompleted
        )
        dest.writeParcelable(props, flags)
    }

    /**
     * A flat parcelable snapshot of every OrderStatus field, used only to move them through a
     * parcel.
     */
    class InternalProps(
        val id: String,
        val descr: String,
        val order: String,
        val info: String,
        val link: String,
        val time: Date,
        val sort: Int,
        val isCompleted: Boolean
    ) : Parcelable {
        override fun describeContents() = 0

        /**
         * Each write lines up with one read in createFromParcel. time goes as a Serializable, and
         * isCompleted as 1 or 0.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(id)
            out.writeString(descr)
            out.writeString(order)
            out.writeString(info)
            out.writeString(link)
            out.writeSerializable(time)
            out.writeInt(sort)
            out.writeInt(if (isCompleted) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<InternalProps> = object : Parcelable.Creator<InternalProps> {
                // Each readString()!! throws on a null string, and any non-zero int reads back as
                // true.
                override fun createFromParcel(parcel: Parcel): InternalProps = InternalProps(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readSerializable() as Date,
                    parcel.readInt(),
                    parcel.readInt() != 0
                )

                override fun newArray(size: Int): Array<InternalProps?> = arrayOfNulls(size)
            }
        }
    }

    companion object {
        /**
         * Built by createParcelableCreator from the constructor reference.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<OrderStatus> = createParcelableCreator(::OrderStatus)
    }
}
