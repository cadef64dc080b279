/*
 * Adapts a query cursor to QueryActivity's list, one row per record, and keeps the multi-select
 * state. The record count is fixed when the adapter is built. A selected array of that size holds
 * each row's checked flag; the shared QueryObjectCheckListener writes it and getItem reads it
 * back. getView builds each row from getItem and shows the checkbox only when multiChoice is set.
 */
package ru.pelsatro.dbwidgets;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TextView;

import ru.drarilix.catalog.huawei.R;

public final class QueryObjectsAdapter extends BaseAdapter {
    public final QueryActivity activity;
    public final Cursor cursor;
    public int itemsCount;
    public final Context context;
    public final boolean[] selected;

    /**
     * QueryActivity sets this before setAdapter in Multiselect mode; getView reads it.
     */
    public boolean multiChoice = false;

    public QueryObjectsAdapter(QueryActivity activity, Context context, Cursor cursor) {
        this.activity = activity;
        itemsCount = 0;

        this.cursor = cursor;
        this.context = context;
        // The count is read once, so later cursor changes alter neither getCount nor the size of
        // selected.
        this.itemsCount = cursor.getCount();
        this.selected = new boolean[this.itemsCount];
    }

    @Override
    public final void finalize() throws Throwable {
        if (this.cursor != null)
            this.cursor.close();

        super.finalize();
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final int getCount() {
        return itemsCount;
    }

    @Override
    public final QueryObjectInfo getItem(int i) {
        // Builds a fresh object on each call. Columns 0, 1 and 2 follow the Id, Descr, Info order
        // of QueryActivity's SELECT, and the checked flag is copied from selected, so changing the
        // returned object leaves the selection untouched.
        QueryObjectInfo res = new QueryObjectInfo();
        res.selected = false;
        this.cursor.moveToPosition(i);
        this.cursor.getString(1);
        res.id = this.cursor.getString(0);
        res.descr = this.cursor.getString(1);
        res.info = this.cursor.getString(2);
        res.selected = this.selected[i];
        return res;
    }

    @Override
    public final long getItemId(int i) {
        return 0L;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        QueryObjectInfo object_info = getItem(position);

        TextView text_descr;
        TextView text_info;

        View result;

        // A recycled view that is not a TableLayout is replaced by a freshly inflated row.
        if ((convertView == null) || (!(convertView instanceof TableLayout))) {
            result = activity.getLayoutInflater().inflate(R.layout.query_row_54, null);
        } else {
            //This is in case if the user scrolls down the list view and we trying to reuse views,
            //in this case we just need to change the texts of existing text views
            result = (TableLayout) convertView;
        }

        // Set object decription
        text_descr = (TextView) result.findViewById(R.id.textObject);
        text_descr.setText(object_info.descr);
        text_descr.setTextAppearance(this.context, R.style.TextAppearance_Medium);
        // Set object info
        text_info = (TextView) result.findViewById(R.id.textInfo);
        text_info.setText(object_info.info);

        final CheckBox checkDelete = (CheckBox) result.findViewById(R.id.checkMark);
        // The listener and tag are set before setChecked. The change that setChecked fires on a
        // recycled box then writes this row's flag to this row's index, not to the index of the
        // row the view last showed.
        checkDelete.setOnCheckedChangeListener(onClientChecked);
        checkDelete.setTag(position);
        if (multiChoice) {
            checkDelete.setVisibility(View.VISIBLE);
            checkDelete.setChecked(this.selected[position]);
        } else {
            checkDelete.setVisibility(View.GONE);
        }

        return (result);
    }

    @Override
    public final int getItemViewType(int i) {
        return 0;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public final boolean isEnabled(int i) {
        return true;
    }

    @Override
    public final void registerDataSetObserver(DataSetObserver dataSetObserver) {
    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
    }

    public final QueryObjectCheckListener onClientChecked = new QueryObjectCheckListener(this);
}
