/*
 * Contract for a screen that consumes barcode search results. It turns each result into a GoodRow,
 * exposes the goods RecyclerView, and lets callers read, replace or disable the good-group filter.
 */
package ru.drarilix.multiversion.documents;

import androidx.recyclerview.widget.RecyclerView;

import ru.drarilix.multiversion.barcode.BarcodeUtils;
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup;

public interface BarcodeReceiver {
    void startExternalBarcodeAppAfterRowChange(boolean value);
    GoodRow createRow(BarcodeUtils.BarcodeSearchResult res);
    FilterGoodGroup getFilter();
    FilterGoodGroup getFilterShowOrder();
    void setFilter(FilterGoodGroup v);
    RecyclerView getGoodsView();

    void disableFilter();
}
