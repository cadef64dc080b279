/*
 * Presents a fixed array of ViewItem rows to a ListView: each row's view comes from its item's
 * getView, and each tap goes to that item's onClick. The data never changes after construction, so
 * observer registration does nothing.
 */
package ru.drarilix.multiversion;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public final class ViewAdapter implements ListAdapter, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * The caller's array is kept as is, and changes to it are never reported to the list.
     */
    public final ViewItem[] items;

    public ViewAdapter(ViewItem[] items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // Every id is 0, which is consistent with hasStableIds returning false.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so rows are not recycled; the item decides whether to reuse its
        // view.
        return items[position].getView();
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Answers true only when the array holds no items.
        return items.length == 0;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the array directly, so it must lie in 0 to getCount() - 1.
        items[position].onClick();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false declines to consume the long press.
        return false;
    }
}
