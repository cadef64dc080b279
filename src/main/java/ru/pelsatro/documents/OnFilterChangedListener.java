/*
 * Receives the new GoodsFilter when the filter dialog is applied or cancelled.
 */
package ru.pelsatro.documents;

import ru.pelsatro.documents.saleorder.GoodsFilter;

public interface OnFilterChangedListener {
    void onFilterChanged(GoodsFilter filter);
}
