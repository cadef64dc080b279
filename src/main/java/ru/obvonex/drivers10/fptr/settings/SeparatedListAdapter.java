/*
 * Flattens named sections into one list for a ListView, with one header row followed by the rows
 * of that section's adapter. The LinkedHashMap keeps the sections in insertion order. Each
 * position-based method walks the sections in that order and subtracts each section's size (its
 * count plus one for the header) until the position falls inside a section. Headers use view type
 * 0 and are disabled. Each section's child view types are shifted past those of earlier sections,
 * so types from different sections never collide.
 */
package ru.obvonex.drivers10.fptr.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.LinkedHashMap;

import ru.drarilix.catalog.huawei.R;

public final class SeparatedListAdapter extends BaseAdapter {

    public final ArrayAdapter headers;
    public final LinkedHashMap<String, Adapter> sections = new LinkedHashMap<>();

    public SeparatedListAdapter(Context context) {
        headers = new ArrayAdapter<>(context, R.layout.fptr_list_header);
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Object o : sections.values()) {
            total += ((Adapter) o).getCount() + 1;
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        for (Object o : sections.keySet()) {
            Adapter adapter = sections.get(o);
            // Example: sections of 2 and 3 rows give a count of 7, position 3 is the second
            // header, and position 5 becomes getItem(1) of the second section (5 - 3 = 2, minus
            // the header).
            int size = adapter.getCount() + 1;
            if (position == 0) return o;
            if (position < size) return adapter.getItem(position - 1);
            position -= size;
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        for (Object o : sections.keySet()) {
            Adapter adapter = sections.get(o);
            int size = adapter.getCount() + 1;
            if (position == 0) return 0;
            if (position < size) return type + adapter
                    .getItemViewType(position - 1);
            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionIndex = 0;
        for (Object o : sections.keySet()) {
            Adapter adapter = sections.get(o);
            int size = adapter.getCount() + 1;
            // Header views come from the headers adapter by section index, so it needs one entry
            // per section in the same order.
            if (position == 0) return headers.getView(
                    sectionIndex, convertView, parent);
            if (position < size) return adapter.getView(
                    position - 1, convertView, parent);
            position -= size;
            sectionIndex++;
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        int total = 1;
        for (Object o : sections.values()) {
            total += ((Adapter) o).getViewTypeCount();
        }
        return total;
    }

    @Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != 0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
