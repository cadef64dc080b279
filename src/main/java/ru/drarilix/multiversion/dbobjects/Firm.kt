/*
 * Represents a row of the Firms table and offers lookup by id, lookup of the first row, and a set
 * of requisite fields read lazily. The internalProps getter runs one query on the object's db the
 * first time it is read. It stores the result in _internalProps, so later reads return the same
 * values without touching the database. Parceling writes only Id and Descr, so cached props are
 * not carried in the parcel.
 */
package ru.drarilix.multiversion.dbobjects

import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.Globals
import android.database.sqlite.SQLiteDatabase
import android.os.Parcel
import android.os.Parcelable
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.database.DatabaseParamsCreator

class Firm : DbObject {
    constructor(
        dbParams: DatabaseParams, db: SQLiteDatabase,
        Id: String, descr: String?
    ) : super(dbParams, db, Id, descr, 0)

    constructor(dbParams: DatabaseParams, db: SQLiteDatabase) : super(dbParams, db, 0)

    constructor(params: DatabaseParams, database: SQLiteDatabase, dbType: Int) : super(params, database, dbType)

    /**
     * The SELECT in internalProps feeds these fields by position. Column 0 is UseVAT, and columns
     * 1 to 16 follow the order of the string fields declared here, so adding or reordering a
     * column means shifting every index below it.
     */
    data class InternalProps (
        val officialName: String,
        val paymentReq: String,
        val officialAddress: String,
        val inn: String,
        val kpp: String,
        val registrationCert: String,
        val rukovod: String,
        val predprin: String,
        val bookkeeper: String,
        val okpo: String,
        val gruzOfficialName: String,
        val gruzPaymentReq: String,
        val gruzOfficialAddress: String,
        val gruzINN: String,
        val gruzKPP: String,
        val gruzOKPO: String,
        val useVAT: Boolean,
        val vatDefault: Double
    )

    /**
     * This stays null until internalProps is first read. Because it is a public var, setting it
     * back to null makes the next read query Firms again.
     */
    var _internalProps: InternalProps? = null

    val internalProps: InternalProps
        get() {
            // On a cache miss, the run block queries Firms by this.Id, stores the props in
            // _internalProps and then returns them.
            return _internalProps ?: run {
                val args = arrayOf(this.Id)
                val c = this.db.rawQuery(
                    """
            SELECT
                UseVAT, OfficialName, PaymentReq, OfficialAddress, INN, KPP, RegistrationCert, Rukovod, Predprin, Bookkeeper, OKPO,
                GruzOfficialName, GruzPaymentReq, GruzOfficialAddress, GruzINN, GruzKPP, GruzOKPO
            FROM Firms
            WHERE ID=?""", args)
                // c.use closes the cursor when the block ends. If no row matches the id, every
                // string is empty, useVAT is false and vatDefault is 20.0.
                val result = c.use { if (c.moveToNext()) {
                    // UseVAT holds either a 0/1 flag (mapped to 0% or 20%) or the rate itself
                    val vatVal = c.getDouble(0)
                    // For example, 1.0 gives 20.0, 0.05 gives 0.0 and 10.0 stays 10.0. A value
                    // such as 0.5 or a negative one falls outside both ranges and is kept
                    // unchanged.
                    val vatDefault = when {
                        0.0 <= vatVal && vatVal <= 0.1 -> 0.0
                        0.9 <= vatVal && vatVal <= 1.1 -> 20.0
                        else -> vatVal
                    }
                    val officialName = c.getString(1)
                    val officialAddress = c.getString(3)
                    val kpp = c.getString(5)
                    val rukovod = c.getString(7)
                    val bookkeeper = c.getString(9)
                    val gruzOfficialName = c.getString(11)
                    val gruzOfficialAddress = c.getString(13)
                    val gruzKPP = c.getString(15)
                    // useVAT is true for any positive UseVAT. A stored rate such as 10.0 therefore
                    // counts as using VAT, while 0.05 gives useVAT true but vatDefault 0.0.
                    InternalProps(
                        officialName = officialName,
                        paymentReq = c.getString(2),
                        officialAddress = officialAddress,
                        inn = c.getString(4),
                        kpp = kpp,
                        registrationCert = c.getString(6),
                        rukovod = rukovod,
                        predprin = c.getString(8),
                        bookkeeper = bookkeeper,
                        okpo = c.getString(10),
                        gruzOfficialName = gruzOfficialName,
                        gruzPaymentReq = c.getString(12),
                        gruzOfficialAddress = gruzOfficialAddress,
                        gruzINN = c.getString(14),
                        gruzKPP = gruzKPP,
                        gruzOKPO = c.getString(16),
                        useVAT = c.getDouble(0) > 0.0,
                        vatDefault = vatDefault
                    )
                } else {
                    InternalProps(
                        officialName = "",
                        paymentReq = "",
                        officialAddress = "",
                        inn = "",
                        kpp = "",
                        registrationCert = "",
                        rukovod = "",
                        predprin = "",
                        bookkeeper = "",
                        okpo = "",
                        gruzOfficialName = "",
                        gruzPaymentReq = "",
                        gruzOfficialAddress = "",
                        gruzINN = "",
                        gruzKPP = "",
                        gruzOKPO = "",
                        useVAT = false,
                        vatDefault = 20.0
                    )
                } }
                c.close()
                _internalProps = result
                result
            }
        }

    /**
     * Only Id and Descr are written, in that order. The db, dbParams and any cached InternalProps
     * are not included.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.Id)
        dest.writeString(this.Descr)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * This wraps the given params and db in a DrariLixContext built on Globals.context and
         * delegates to the context-based load.
         */
        @JvmStatic
        fun load(dbParams: DatabaseParams, db: SQLiteDatabase, id: String): Firm = load(id, DrariLixContext(Globals.context, dbParams, db))

        /** The first firm of Firms, or Firm(dbParams, db) when there is none. */
        @JvmStatic
        fun getDefault(dbParams: DatabaseParams, db: SQLiteDatabase): Firm =
            db.rawQuery("SELECT ID,DESCR FROM Firms", null).use {
                // The query has no ORDER BY or WHERE, so "first" is whichever Firms row SQLite
                // returns first. The cursor is closed by use in both branches.
                if (it.moveToNext()) Firm(dbParams, db, it.getString(0), it.getString(1)) else Firm(dbParams, db)
            }

        /** The firm with this id; an unknown id gives one with empty id and description. */
        @JvmStatic
        fun load(id: String, contextDrariLix: DrariLixContext): Firm =
            contextDrariLix.db.rawQuery("SELECT DESCR FROM Firms WHERE ID=?", arrayOf(id)).use {
                // A found firm keeps the requested id, and only Descr comes from the row.
                if (it.moveToNext()) Firm(contextDrariLix.dbParams, contextDrariLix.db, id, it.getString(0))
                else Firm(contextDrariLix.dbParams, contextDrariLix.db, "", "")
            }

        @JvmField
        val CREATOR: Parcelable.Creator<Firm> = DatabaseParamsCreator(25)
    }
}
