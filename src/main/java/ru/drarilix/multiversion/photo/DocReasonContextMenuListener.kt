/*
 * Builds the long-press menu for a document reason and sends the chosen action to the matching
 * callback on the adapter. Each of the five items is added only when a switch read from the
 * adapter's database allows it. The Open, sale, order and buy items also need protocol version
 * 5.5.67 or later. The PKO item depends only on its own switch. Each item uses a fixed id from 0
 * to 4 and order 0.
 */
package ru.drarilix.multiversion.photo

import android.view.ContextMenu
import android.view.Menu
import android.view.View
import com.huawei.hms.push.AgentSettings
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.DocReason
import ru.drarilix.multiversion.preferences.UserSettings
import ru.pelsatro.dbwidgets.docreason.DocReasonsAdapter

/**
 * Ties one reason to the adapter whose nullable callbacks receive the menu clicks.
 */
class DocReasonContextMenuListener(
    private val adapter: DocReasonsAdapter,
    private val reason: DocReason,
) : View.OnCreateContextMenuListener {
        /**
         * Runs with the adapter's contextDrarilix as receiver, so db and context resolve against
         * it.
         */
        override fun onCreateContextMenu(
            menu: ContextMenu,
            view: View?,
            contextMenuInfo: ContextMenu.ContextMenuInfo?,
        ) = with(adapter.contextDrarilix) {
            // Computed once and reused by four items. For example, a database reporting 5.5.66 can
            // show at most the PKO item.
            val isDocumentModuleSupported = AgentSettings.getProtocolVersion(db) >= UserSettings.ProtocolVersion(5, 5, 67)
            val context = context
            if (isDocumentModuleSupported)
                menu.add(
                    Menu.NONE,
                    0,
                    0,
                    context.getString(R.string.open),
                ).setOnMenuItemClickListener {
                    // When the adapter has no callback set, the click does nothing but still
                    // returns true, so the event counts as handled.
                    adapter.listenerOpenDoc?.invoke(reason)
                    true
                }
            // Unlike every other item, this one ignores the protocol version check.
            if (AgentSettings.isPKOEnabled(db))
                // The label fills the document title into the shared "enter doc" string. That
                // title comes from the global current database, not from db.
                menu.add(
                    Menu.NONE,
                    1,
                    0,
                    context.getString(
                        R.string.enter_doc_on_docreason,
                        AgentSettings.getDocumentTitle(Globals.CurrentDatabase!!.Database, R.string.pko),
                    ),
                ).setOnMenuItemClickListener {
                    adapter.listenerCreatePKO?.invoke(reason)
                    true
                }
            // `and` evaluates both operands, so isSaleEnabled is called even when the version is
            // too old. The result is the same as with &&.
            if (AgentSettings.isSaleEnabled(db) and isDocumentModuleSupported)
                menu.add(
                    Menu.NONE,
                    2,
                    0,
                    context.getString(
                        R.string.enter_doc_on_docreason,
                        AgentSettings.getDocumentTitle(Globals.CurrentDatabase!!.Database, R.string.sale),
                    ),
                ).setOnMenuItemClickListener {
                    adapter.listenerCreateSale?.invoke(reason)
                    true
                }
            if (AgentSettings.isOrderEnabled(db) and isDocumentModuleSupported)
                menu.add(
                    Menu.NONE,
                    3,
                    0,
                    context.getString(
                        R.string.enter_doc_on_docreason,
                        AgentSettings.getDocumentTitle(Globals.CurrentDatabase!!.Database, R.string.order),
                    ),
                ).setOnMenuItemClickListener {
                    adapter.listenerCreateOrder?.invoke(reason)
                    true
                }
            if (AgentSettings.isBuyEnabled(db) and isDocumentModuleSupported)
                menu.add(
                    Menu.NONE,
                    4,
                    0,
                    context.getString(
                        R.string.enter_doc_on_docreason,
                        AgentSettings.getDocumentTitle(Globals.CurrentDatabase!!.Database, R.string.buy),
                    ),
                ).setOnMenuItemClickListener {
                    adapter.listenerCreateBuy?.invoke(reason)
                    true
                }
        }
    }
