/*
 * One click listener class serves several options, and classid decides what reaches the
 * controller. Values 0, 1 and 5 set a view mode, 2 to 4 set a sort order, and any other value sets
 * thumbnails.
 */
package ru.pelsatro.documents

import android.view.View

import ru.drarilix.multiversion.documents.GoodsTableAdapter

class ListViewOptionClickListener(
        val controller: DocumentActivityHelperListViewModeController,
        val classid: Int
) : View.OnClickListener{
    override fun onClick(view: View?) {
        when (classid) {
            0 -> controller.setListViewModeSaving(GoodsTableAdapter.ListViewMode.List)
            1 -> controller.setListViewModeSaving(GoodsTableAdapter.ListViewMode.Gallery)
            2 -> controller.setSortOrderSaving(DocumentActivityHelper.SortOrder.Default)
            3 -> controller.setSortOrderSaving(DocumentActivityHelper.SortOrder.ByGroups)
            4 -> controller.setSortOrderSaving(DocumentActivityHelper.SortOrder.ByEditOrder)
            5 -> controller.setListViewModeSaving(GoodsTableAdapter.ListViewMode.ListIcon)
            else -> controller.setListViewModeSaving(GoodsTableAdapter.ListViewMode.Thumbs)
        }
    }
}
