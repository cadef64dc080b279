package ru.pelsatro.documents

import android.content.DialogInterface
import android.widget.TabHost
import ru.drarilix.multiversion.dbwidgets.CategoriesWidget
import ru.drarilix.multiversion.documents.GoodRow
import ru.pelsatro.dbwidgets.GoodsSuggestionProvider54

// Listeners that InventoryActivity names, written from their calls there (the buy screen does the same inline).

/** Cancelling the recover-from-backup question closes the screen, as in the buy and questionnaire screens. */
class BackupCancelListener(private val activity: InventoryActivity) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) = activity.finish()
}

/** The options menu depends on the current tab. */
class CurrentTabChangedListener(private val activity: InventoryActivity) : TabHost.OnTabChangeListener {
    override fun onTabChanged(tabId: String?) = activity.invalidateOptionsMenu()
}

/** "Yes" to recalculating prices after the price type changed: the rows are shown again with the new prices. */
class RecalcPricesListener(private val activity: InventoryActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.updateGoods()
        activity.updateInfoFields()
        activity.updateTitle()
    }
}

/** Goods suggestions use the document's price type (DocPriceTypeParams branch 2). */
class SearchParamsListener(activity: InventoryActivity) :
    GoodsSuggestionProvider54.ProviderParams by DocPriceTypeParams(2, activity)

/** The categories widget writes its choice into the document's category set. */
class CategoriesSetter(private val activity: InventoryActivity, private val widget: CategoriesWidget) : (Any) -> Unit {
    override fun invoke(value: Any) {
        activity.Doc.Categories.apply { clear(); addAll(widget.get()) }
        activity.setModified(true)
    }
}

/** A row found or made by a scan (gotoBarcode) is shown as changed, not deleted; the buy screen passes the same inline. */
class InventoryScanRowCallback(private val activity: InventoryActivity) : (GoodRow) -> Unit {
    override fun invoke(row: GoodRow) = activity.onRowChanged(row, false)
}
