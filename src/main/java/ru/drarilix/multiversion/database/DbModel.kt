package ru.drarilix.multiversion.database

import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.documents.DrariLixContext

/**
 * Queries of one database whose form depends on its edition (ru.pelsatro / ru.belrorex
 * database.DbModel). DrariLixContext.dbModel makes the one that matches the database.
 */
abstract class DbModel(@JvmField val contextDrariLix: DrariLixContext) {

    /**
     * The rest of a good in a storage (all storages when it is empty), without what document
     * idDoc ("<table>_<number>") already takes.
     */
    abstract fun getRest(good: Good, storage: Storage?, firm: Firm?, idDoc: String, isStorageInTable: Boolean): GoodRest

    /** The rests of a good by storage Id. */
    abstract fun getRests(good: Good, firm: Firm?, skipDocId: String): Map<String, GoodRest>
}
