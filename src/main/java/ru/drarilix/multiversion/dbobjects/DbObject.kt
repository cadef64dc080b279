/*
 * Serves as the base for database-backed entities and holds the connection parameters, the
 * database handle, a table id, and the Id and Descr of one row. hashCode rests on Id, equals on Id
 * plus Descr, and toString shows Descr. The parcel methods write and read a fixed sequence of
 * fields that subclasses may extend.
 */
package ru.drarilix.multiversion.dbobjects

import android.database.sqlite.SQLiteDatabase
import android.os.Parcel
import android.os.Parcelable

import ru.drarilix.multiversion.database.DatabaseParams

abstract class DbObject : Parcelable {
    @JvmField
    val dbParams: DatabaseParams

    @JvmField
    val db: SQLiteDatabase
    @JvmField
    var TableId: Int
    @JvmField
    var Id: String
    @JvmField
    var Descr: String

    constructor(dbParams: DatabaseParams, db: SQLiteDatabase, TableId: Int) {
        Id = ""
        Descr = ""
        this.dbParams = dbParams
        this.db = db
        this.TableId = TableId
    }

    constructor(
        dbParams: DatabaseParams, db: SQLiteDatabase,
        id: String?, descr: String?, TableId: Int
    ) : this(dbParams, db, TableId) {
        // A null id or description becomes an empty string, so both fields stay non-null.
        this.Id = id ?: ""
        this.Descr = descr ?: ""
    }

    override fun equals(obj: Any?): Boolean {
        if (obj == null) return false
        // Accepts obj only when this object is an instance of obj's runtime class, and then
        // compares Id and Descr.
        if (!obj.javaClass.isInstance(this)) return false
        if (Id != (obj as DbObject).Id) return false
        if (Descr != obj.Descr) return false
        return true
    }

    /**
     * The base getter returns Id and the setter discards any value, so the assignment in
     * readObjFromParcel has no effect unless a subclass overrides this property.
     */
    open var clientIdForLocationCheck: String?
        get() = Id
        set(clientIdForLocationCheck) {}

    final override fun hashCode(): Int {
        return Id.hashCode()
    }

    // true when Id is empty or consists only of control characters and spaces
    val isVoid: Boolean
        get() = Id.trim { it <= ' ' }.isEmpty()

    final override fun toString(): String {
        return Descr
    }

    open fun writeObjToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(dbParams, flags)
        dest.writeInt(TableId)
        dest.writeString(Id)
        dest.writeString(Descr)
        dest.writeString(clientIdForLocationCheck)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        writeObjToParcel(dest, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    open fun readObjFromParcel(src: Parcel) {
        // The stored params are read only to step past them in the parcel; dbParams is a val and
        // keeps the value it got at construction.
        src.readParcelable<DatabaseParams?>(DatabaseParams::class.java.classLoader)
        TableId = src.readInt()
        Id = src.readString()!!
        Descr = src.readString()!!
        clientIdForLocationCheck = src.readString()
    }
}
