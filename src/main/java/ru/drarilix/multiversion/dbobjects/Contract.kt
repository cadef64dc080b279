/*
 * Models a client contract stored in Contracts, whose rows are keyed by client, contract ID and
 * firm. load builds one from a row, or falls back to the automatic contract when there is none.
 * The getters then run their own queries with ClientId, Id and FirmId to reach the firm, price
 * type, discount, sibling rows under other firms and the client's contracts under the same firm.
 * Parcelling appends ClientId and FirmId after the DbObject fields, so reading must follow the
 * same order.
 */
package ru.drarilix.multiversion.dbobjects

import ru.drarilix.multiversion.documents.DrariLixContext
import android.database.sqlite.SQLiteDatabase
import android.os.Parcel
import android.os.Parcelable

import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.database.DatabaseParamsCreator

class Contract : DbObject {

    constructor(dbParams: DatabaseParams, db: SQLiteDatabase, clientId: String, firmId: String, id: String, descr: String) : super(dbParams, db, id, descr, 2) {
        ClientId = clientId
        FirmId = firmId
    }

    /**
     * Builds the automatic contract, with empty client, firm and id and the description taken from
     * the contractAuto string resource; load's fallback fills in the client and firm afterwards.
     */
    constructor(dbParams: DatabaseParams, db: SQLiteDatabase) : this(
        dbParams,
        db,
        "",
        "",
        "",
        Globals.context.getString(R.string.contractAuto)
    ) {
    }

    var ClientId: String
    var FirmId: String

    /**
     * Equality uses client, firm and id but not the description, so two contracts that differ only
     * in DESCR compare equal; hashCode, which uses Id alone, stays consistent with this.
     */
    override fun equals(obj: Any?): Boolean {
        if (obj !is Contract) return false
        if (obj.ClientId != ClientId) return false
        if (obj.FirmId != FirmId) return false
        if (obj.Id != Id) return false
        return true
    }

    val firm: Firm get() {
        val firm: Firm
        // An empty Id means the automatic contract, which has no row of its own, so the firm comes
        // straight from FirmId.
        if (Id.isEmpty()) {
            firm = Firm.load(dbParams, db, FirmId)
        } else {
            val cursor = db.rawQuery(
                "SELECT Firm FROM Contracts WHERE Client=? AND ID=? AND Firm=?",
                arrayOf(ClientId, Id, FirmId)
            )
            if (cursor.moveToNext()) {
                firm = Firm.load(dbParams, db, cursor.getString(0))
            } else {
                // When no row matches this client, id and firm, the result is a firm with empty id
                // and description.
                firm = Firm(dbParams, db, "", "")
            }
            cursor.close()
        }
        return firm
    }

    val priceType: PriceType?
        get() {
            var priceType: PriceType? = null
            // Matches on client and ID only, so if the ID exists under several firms, the first
            // row returned decides the result; no row gives null.
            val cursor = db.rawQuery(
                "SELECT PriceType FROM Contracts WHERE Client=? AND ID=?",
                arrayOf(ClientId, Id)
            )
            if (cursor.moveToNext()) {
                priceType = PriceType.load(dbParams, db, cursor.getString(0))
            }
            cursor.close()
            return priceType
        }

    val discount: Discount?
        get() {
            var discount: Discount? = null
            // Uses the same client and ID lookup as priceType, and gives null when there is no
            // row.
            val cursor = db.rawQuery(
                "SELECT Discount FROM Contracts WHERE Client=? AND ID=?", arrayOf(ClientId, Id)
            )
            if (cursor.moveToNext()) {
                discount = Discount.load(dbParams, db, cursor.getString(0))
            }
            cursor.close()
            return discount
        }

    /**
     * The rows of this contract (client and ID) under the client's other firms, the table key
     * being Client, ID, Firm: one entry a firm, whose firm the contract picker offers (an entry's
     * firm is read from its FirmId); null when there are none.
     */
    fun getContractForSelectionList(): List<Contract>? =
        db.rawQuery("SELECT Firm, DESCR FROM Contracts WHERE Client=? AND ID=? AND Firm<>?", arrayOf(ClientId, Id, FirmId)).use { c ->
            generateSequence { if (c.moveToNext()) Contract(dbParams, db, ClientId, c.getString(0) ?: "", "", c.getString(1) ?: "") else null }.toList()
        }.ifEmpty { null }

    /** The client's contracts under this contract's firm. */
    val Childrens: List<Contract>?
        get() = db.rawQuery("SELECT ID, DESCR FROM Contracts WHERE Client=? AND Firm=?", arrayOf(ClientId, FirmId)).use { c ->
            generateSequence { if (c.moveToNext()) Contract(dbParams, db, ClientId, FirmId, c.getString(0) ?: "", c.getString(1) ?: "") else null }.toList()
        }

    /**
     * Reads the base fields first, then ClientId and FirmId, mirroring the order in
     * writeObjToParcel.
     */
    override fun readObjFromParcel(src: Parcel) {
        super.readObjFromParcel(src)
        ClientId = src.readString()!!
        FirmId = src.readString()!!
    }

    override fun writeObjToParcel(dest: Parcel, flags: Int) {
        super.writeObjToParcel(dest, flags)
        dest.writeString(ClientId)
        dest.writeString(FirmId)
    }

    companion object {
        /**
         * The contract contractId of the client; an empty or unknown id gives the automatic
         * contract of that client and firm.
         */
        @JvmStatic
        fun load(contextDrariLix: DrariLixContext, clientId: String, contractId: String, firmId: String?): Contract =
            contextDrariLix.db.rawQuery(
                if (firmId == null) "SELECT DESCR, Firm FROM Contracts WHERE Client=? AND ID=?" else "SELECT DESCR, Firm FROM Contracts WHERE Client=? AND ID=? AND Firm=?",
                if (firmId == null) arrayOf(clientId, contractId) else arrayOf(clientId, contractId, firmId)
            ).use {
                // Example: load(ctx, "C1", "", "F1") with no matching row gives ClientId C1,
                // FirmId F1, an empty Id and the automatic description. With firmId null, a found
                // row supplies the firm from its Firm column.
                if (it.moveToNext()) Contract(contextDrariLix.dbParams, contextDrariLix.db, clientId, it.getString(1) ?: "", contractId, it.getString(0) ?: "")
                else Contract(contextDrariLix.dbParams, contextDrariLix.db).apply { ClientId = clientId; FirmId = firmId ?: "" }
            }

        @JvmField
        val CREATOR: Parcelable.Creator<Contract?> = DatabaseParamsCreator(19)
    }
}
