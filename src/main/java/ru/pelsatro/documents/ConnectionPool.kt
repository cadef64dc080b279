package ru.pelsatro.documents

import ru.drarilix.multiversion.documents.GoodsTableAdapter
import ru.pelsatro.documents.saleorder.GoodsFilter

/**
 * Listeners of the 5.4 goods screens (the code named them okhttp3.ConnectionPool(id, owner), which
 * is OkHttp's own class); classId says which:
 * 27: the questionnaire's goods filter as the filter dialog confirms it (owner FilterButtonListener): the
 *     screen takes the filter and shows its goods again;
 * 29: the goods list's view mode (owner GoodsActivity): a chosen mode is kept and the list rebuilt.
 */
class ConnectionPool(@JvmField val classId: Int, @JvmField val delegate: Any) :
    OrderFilterDialog.OnFilterChangedListener, DocumentActivityHelper.ListViewModeController {
    override fun onFilterChanged(filter: GoodsFilter) {
        val activity = (delegate as FilterButtonListener).host as AnketaActivity
        activity.filter = filter
        activity.updateGoods()
        activity.updateTitle()
    }

    override fun getListViewMode(): GoodsTableAdapter.ListViewMode = (delegate as GoodsActivity).listViewMode

    override fun setListViewModeSaving(mode: GoodsTableAdapter.ListViewMode) {
        val activity = delegate as GoodsActivity
        activity.listViewMode = mode
        activity.updateList()
    }
}
