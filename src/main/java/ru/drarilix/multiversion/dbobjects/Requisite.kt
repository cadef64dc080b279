/*
 * Models a Requisites row under table id 0. Its TableID, FieldID, DataType and Required columns
 * are packed into InternalProps. The full constructor presets those properties. Otherwise
 * internalProps queries once and caches the result, so later reads never touch the database.
 * Equality uses Id only. Parcels carry Id and Descr, so the properties are loaded again on the
 * receiving side.
 */
package ru.drarilix.multiversion.dbobjects

import android.database.sqlite.SQLiteDatabase
import android.os.Parcel
import android.os.Parcelable

import ru.drarilix.multiversion.database.DatabaseParams

class Requisite : DbObject {

    constructor(dbParams: DatabaseParams, db: SQLiteDatabase, id: String, descr: String) : super(
        dbParams,
        db,
        id,
        descr,
        0
    )
    constructor(
        dbParams: DatabaseParams,
        db: SQLiteDatabase,
        id: String,
        descr: String,
        reqTableId: Int,
        fieldId: String,
        dataType: Int,
        required: Boolean
    ) : super(dbParams, db, id, descr, 0) {
        // Presetting the cache means internalProps never queries for this instance.
        this._internalProps = InternalProps(reqTableId, dataType, fieldId, required)
    }

    constructor(params: DatabaseParams, database: SQLiteDatabase, tableId: Int) : super(
        params,
        database,
        tableId
    ) {
    }

    /**
     * Only Id and Descr travel; _internalProps stays null on the receiver until first accessed.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(Id)
        dest.writeString(Descr)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Passes when this is an instance of other's runtime class. It then compares Id only, ignoring
     * Descr and the properties.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null)
            return false
        if (!(other.javaClass.isInstance(this)))
            return false
        return (this.Id == (other as DbObject).Id)
    }

    /**
     * Value holder whose equality and hash both cover all four fields.
     */
    class InternalProps(
        val reqTableId: Int,
        val dataType: Int,
        val fieldId: String,
        val isRequired: Boolean
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other)
                return true
            if (other !is InternalProps)
                return false
            if (reqTableId != other.reqTableId)
                return false
            if (fieldId != other.fieldId)
                return false
            if (dataType != other.dataType)
                return false
            return isRequired == other.isRequired
        }

        /**
         * Uses the same four fields as equals, combined with a factor of 31, so equal props hash
         * equal.
         */
        override fun hashCode(): Int {
            var result = reqTableId
            result = 31 * result + fieldId.hashCode()
            result = 31 * result + dataType
            result = 31 * result + isRequired.hashCode()
            return result
        }

        override fun toString(): String =
            "InternalProps(reqTableId=$reqTableId, fieldId=$fieldId, dataType=$dataType, isRequired=$isRequired)"
    }

    /**
     * Null until the full constructor sets it or internalProps is first read.
     */
    var _internalProps: InternalProps? = null

    /**
     * Queries by Id only once. A missing row caches (0, 0, "", false), so it is not queried again.
     * Required counts as true when above 0, so 1 gives true and 0 gives false.
     */
    val internalProps: InternalProps
        get() {
            if (_internalProps == null) {
                val sql = """
            SELECT
                TableID,
                FieldID,
                DataType,
                Required
            FROM Requisites
            WHERE ID=?"""
                val cursor = db.rawQuery(sql, arrayOf(Id))
                if (cursor.moveToNext()) {
                    val reqTableId = cursor.getInt(0)
                    val fieldId = cursor.getString(1)
                    val dataType = cursor.getInt(2)
                    val isRequired = cursor.getInt(3) > 0
                    _internalProps = InternalProps(
                        reqTableId,
                        dataType,
                        fieldId,
                        isRequired
                    )
                }
                else {
                    _internalProps = InternalProps(0, 0, "", false)
                }
                cursor.close()
            }

            return _internalProps!!
        }


    companion object {
        /**
         * Built by createParcelableCreator from the constructor reference.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Requisite> = createParcelableCreator(::Requisite)
    }
}
