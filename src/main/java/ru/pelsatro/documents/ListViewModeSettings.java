package ru.pelsatro.documents;

import ru.drarilix.multiversion.documents.GoodsTableAdapter;

/**
 * How a document screen shows its goods (list mode and sort order). The screens implement
 * DocumentActivityHelper.ListViewModeController, which is this interface: they store a change
 * through the Saving setters; the plain setters, used by the view-mode dialog, hand on to them.
 */
public interface ListViewModeSettings {
    default GoodsTableAdapter.ListViewMode getListViewMode() {
        return null;
    }

    void setListViewModeSaving(GoodsTableAdapter.ListViewMode mode);

    default void setListViewMode(GoodsTableAdapter.ListViewMode mode) {
        setListViewModeSaving(mode);
    }

    default DocumentActivityHelper.SortOrder getSortOrder() {
        return DocumentActivityHelper.SortOrder.Default;
    }

    default void setSortOrderSaving(DocumentActivityHelper.SortOrder sortOrder) {
    }

    default void setSortOrder(DocumentActivityHelper.SortOrder sortOrder) {
        setSortOrderSaving(sortOrder);
    }
}
