/*
 * Backs a spinner with display texts from entries and stores the choice as the string at the same
 * index in entryValues, under key in the private "Global" preferences. The two lists must line up
 * index by index: save writes the value at the picked position, and getDefaultPosition finds that
 * value again to restore the position. Row views are recycled through a SpinnerHolderView kept in
 * each view's tag.
 */
package ru.belrorex.activity.decor;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ru.drarilix.catalog.huawei.R;

public final class SpinnerAdapter extends BaseAdapter {
    public final Context context;
    public final List entries;
    public final List entryValues;
    public final String key;
    public final String defaultValue;
    public final LayoutInflater inflater;

    public SpinnerAdapter(
            final Context context, final List entries, final List entryValues,
            final String key, final String defaultValue
    ) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.entries = entries;
        this.entryValues = entryValues;
        this.context = context;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public int getCount() {
        // A null entries list counts as empty, so the spinner shows no rows.
        return entries == null ? 0 : entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the index of the first entryValues item equal to the stored string, falling back to
     * defaultValue when nothing is stored. Example: values [a, b, c] with b stored gives 1; a
     * stored z, or a null defaultValue, gives 0.
     */
    public int getDefaultPosition() {
        if (defaultValue == null) return 0;
        final SharedPreferences preferences = context.getSharedPreferences("Global", Context.MODE_PRIVATE);
        final String aKey = preferences.getString(key, defaultValue);
        for (int i = 0; i < entryValues.size(); i++) {
            if (!aKey.equals(entryValues.get(i))) continue;
            return i;
        }
        return 0;
    }

    @Override
    public View getDropDownView(final int position, final View originalView, final ViewGroup parent) {
        View view = originalView;
        SpinnerHolderView holder;
        if (view == null) {
            view = inflater.inflate(R.layout.spinner_item, null);

            holder = new SpinnerHolderView();
            holder.name = (TextView) view.findViewById(R.id.spinner_item_text);
            holder.decor = (View) view.findViewById(R.id.spinner_dec);

            view.setTag(holder);
        } else holder = (SpinnerHolderView) view.getTag();

        // The decor view shows on every row except the last; with three entries, rows 0 and 1 show
        // it and row 2 hides it.
        holder.decor.setVisibility(position != getCount() - 1 ? View.VISIBLE : View.GONE);
        // Entries must be CharSequence items, or this cast throws.
        holder.name.setText((CharSequence) entries.get(position));
        return view;
    }

    @Override
    public View getView(final int position, final View originalView, final ViewGroup parent) {
        View view = originalView;
        SpinnerHolderView holder;
        if (view == null) {
            view = inflater.inflate(R.layout.spinner_dropdown_item, null);

            holder = new SpinnerHolderView();
            holder.name = (TextView) view.findViewById(R.id.spinner_item_text);

            view.setTag(holder);
        } else holder = (SpinnerHolderView) view.getTag();

        holder.name.setText((CharSequence) entries.get(position));
        return view;
    }

    /**
     * Stores the value at index id, not the display text; commit writes synchronously before
     * returning.
     */
    public void save(int id) {
        final SharedPreferences.Editor editor = context.getSharedPreferences("Global", Context.MODE_PRIVATE).edit();
        final String aKey = (String) entryValues.get(id);
        editor.putString(key, aKey).commit();
    }
}
