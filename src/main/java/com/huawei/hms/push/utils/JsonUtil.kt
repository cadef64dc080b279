package com.huawei.hms.push.utils

import ru.drarilix.multiversion.database.Countable
import ru.drarilix.multiversion.database.GoodRest
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.GoodRow
import com.huawei.hms.push.AgentSettings

/** The app's helper that fills the stock rests of document rows (the 5.5 sale and order load it). */
object JsonUtil {
    /**
     * Gives each row its rest in the document's storage (or, with storageInTable, in the row's own
     * storage), in the main storage and in all storages, leaving out what the document skipDocId
     * itself has moved; firm limits the rests to that firm.
     */
    @JvmStatic
    fun updateSaleOrderRests(contextDrariLix: DrariLixContext, storage: Storage?, firm: Firm?, skipDocId: String,
                             storageInTable: Boolean, rows: Collection<GoodRow>) {
        val mainStorage = AgentSettings.getDefaultStorage(contextDrariLix.dbParams, contextDrariLix.db)
        for (row in rows) {
            val rests = contextDrariLix.dbModel.getRests(row.good, firm, skipDocId)
            val storageId = if (storageInTable || storage == null) row.storage.Id else storage.Id
            row.rest = rests[storageId] ?: Countable(0.0)
            row.restMainStorage = mainStorage?.let { rests[it] } ?: Countable(0.0)
            row.restTotal = GoodRest.sum(rests.values)
        }
    }
}
