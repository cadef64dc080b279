/*
 * Provides the list view mode, which may be null, and the sort order, with one setter for each
 * that click listeners call.
 */
package ru.pelsatro.documents

import ru.drarilix.multiversion.documents.GoodsTableAdapter

interface DocumentActivityHelperListViewModeController {
    val listViewMode: GoodsTableAdapter.ListViewMode?
    fun setListViewModeSaving(value: GoodsTableAdapter.ListViewMode)
    val sortOrder: DocumentActivityHelper.SortOrder
    fun setSortOrderSaving(value: DocumentActivityHelper.SortOrder)
}
