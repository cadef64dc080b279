/*
 * When a row's quick count changes, the base handling runs first. Then a goods row whose good is
 * not yet a key of the document table gets its storage and default requisites filled in.
 */
package ru.belrorex.documents

import android.view.View

import ru.drarilix.multiversion.dbobjects.Storage.Companion.load

import com.huawei.hms.core.aidl.CodecLookup
import com.huawei.hms.push.AgentSettings

import ru.belrorex.documents.ConnectionPool

import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.print.international.TajikNumberWords

// Fills storage and default requisites for a row that is new to the document table
class BuyFastCountChangedListener(private val adapter: BuyTableAdapter) : ConnectionPool(28, adapter) {
    override fun onFastCountChanged(count: Int, uiComponent: View?, row: Any) {
        super.onFastCountChanged(count, uiComponent, row)
        // Rows whose good Id is already a table key keep their storage and requisites untouched.
        if (!adapter.activity.Doc!!.table.containsKey((row as GoodRow).good.Id)) {
            if (adapter.activity.storageInTable) {
                // With per-row storages, the configured default storage is loaded; when none is
                // set, a new Storage with an empty id and the contractAuto text as its name is
                // used instead.
                val id: String? = AgentSettings.getDefaultStorage(adapter.activity.dbParams, adapter.activity.db)
                row.storage = if (id != null) load(adapter.activity.dbParams, adapter.activity.db, id) else Storage(adapter.activity.dbParams, adapter.activity.db, "", Globals.context.getString(R.string.contractAuto))
            } else
                row.storage = (adapter.activity.Doc as BuyDocument55).storage
            // Requisites come from the default values for the document's tableTable id, and the !!
            // throws when the document has none.
            row.requisites = CodecLookup.getDefaultValue(adapter.activity.dbParams, adapter.activity.db, adapter.activity.Doc!!.tableTable!!.Id, TajikNumberWords(4))
        }
    }
}
