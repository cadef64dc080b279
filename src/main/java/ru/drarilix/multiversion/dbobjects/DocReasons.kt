package ru.drarilix.multiversion.dbobjects

import android.database.sqlite.SQLiteDatabase
import android.os.Parcel
import android.os.Parcelable
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.database.DatabaseParamsCreator
import ru.drarilix.multiversion.documents.DrariLixContext

/**
 * Each reason set is a DbObject of type 41, and it keeps its own array of reasons.
 */
class DocReasons : DbObject {
    var docReasons: Array<DocReason>

    /**
     * This is built for every instance and throws if Globals.CurrentDatabase is null at creation.
     */
    val contextDrarilix = DrariLixContext(Globals.context, Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database)

    constructor(params: DatabaseParams, database: SQLiteDatabase, id: String, descr: String, docReasons: Array<DocReason>) :
        super(params, database, id, descr, 41) {
        this.docReasons = docReasons
    }

    constructor(params: DatabaseParams, database: SQLiteDatabase) : super(params, database, 41) {
        docReasons = arrayOf()
    }

    fun getDocReason(index: Int): DocReason {
        if (docReasons.indices.contains(index))
            return docReasons[index]
        // An out-of-range index returns a new empty DocReason, built on contextDrarilix rather than
        // on this object's database.
        return DocReason(contextDrarilix.dbParams, contextDrarilix.db)
    }

    fun getId(index: Int): String {
        if (docReasons.indices.contains(index)) {
            return docReasons[index].Id
        }
        // An out-of-range index gives an empty string instead of throwing.
        return ""
    }

    // Two sets are equal when they contain the same ids, regardless of order
    override fun equals(other: Any?): Boolean {
        if (other == null)
            return false
        if (other !is DocReasons)
            return false
        return this.Id.splitIds().sorted().joinToString() == other.Id.splitIds().sorted().joinToString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        this.writeObjToParcel(dest, flags)
        // The reasons are written after the base fields, so a reader must take them in this order.
        dest.writeTypedArray(docReasons, 0)
    }

    companion object {
        @JvmStatic
        fun load(dbParams: DatabaseParams, db: SQLiteDatabase, ids: String): DocReasons = load(ids, DrariLixContext(Globals.context, dbParams, db))

        /** The reasons of ids (joined by U+001F); the set's text lists theirs. */
        @JvmStatic
        fun load(ids: String, contextDrariLix: DrariLixContext): DocReasons {
            val reasons = ids.splitIds().filter { it.isNotEmpty() }.map { DocReason.load(it, contextDrariLix) }.toTypedArray()
            return DocReasons(contextDrariLix.dbParams, contextDrariLix.db, ids, reasons.joinToString(", ") { it.Descr }, reasons)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<DocReasons> = DatabaseParamsCreator(23)
    }
}

/** The ids of a reason set, joined by U+001F as DocReasonWidget joins them. */
private fun String.splitIds(): List<String> = split('\u001f')
