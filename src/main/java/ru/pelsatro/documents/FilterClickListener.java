/*
 * Applies the goods filter dialog: on click it reads the checkboxes under root, builds a new
 * GoodsFilter, hands it to the listener, stores every checkbox state in preferences and dismisses
 * the dialog. The good group and special items are not edited here; they are copied from
 * baseFilter so applying the dialog keeps them.
 */
package ru.pelsatro.documents;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import ru.drarilix.catalog.huawei.R;
import ru.pelsatro.documents.saleorder.GoodsFilter;

public class FilterClickListener implements android.view.View.OnClickListener {
    private final OnFilterChangedListener listener;
    private final GoodsFilter baseFilter;
    private final SharedPreferences preferences;
    private final Dialog dialog;
    private final View root;

    public FilterClickListener(View root, OnFilterChangedListener listener,
                               GoodsFilter baseFilter, SharedPreferences preferences,
                               Dialog dialog) {
        this.root = root;
        this.listener = listener;
        this.baseFilter = baseFilter;
        this.preferences = preferences;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        boolean filterPresent = ((CheckBox) root.findViewById(R.id.checkPresent)).isChecked();
        boolean filterHasPrice = ((CheckBox) root.findViewById(R.id.checkPrice)).isChecked();
        boolean filterHistory = ((CheckBox) root.findViewById(R.id.checkHistory)).isChecked();
        boolean filterSpecialPrice = ((CheckBox) root.findViewById(R.id.checkSpecialPrice)).isChecked();
        boolean filterChannel = ((CheckBox) root.findViewById(R.id.checkChannel)).isChecked();
        boolean filterColored = ((CheckBox) root.findViewById(R.id.checkColored)).isChecked();
        boolean filterLowLabels = ((CheckBox) root.findViewById(R.id.checkLowLabels)).isChecked();
        boolean rememberFilterChoice = ((CheckBox) root.findViewById(R.id.checkSave)).isChecked();

        // Flags are passed by position as present, has price, history, channel, colored, special
        // price, low labels, which differs from the reading order above; match the constructor
        // when adding a flag.
        GoodsFilter filter = new GoodsFilter(filterPresent, filterHasPrice, filterHistory, filterChannel,
                filterColored, filterSpecialPrice, filterLowLabels,
                baseFilter.getFilterGoodGroup(), baseFilter.getFilterSpecialItems());

        listener.onFilterChanged(filter);

        SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.putBoolean("filterPresent", filterPresent);
        prefEditor.putBoolean("filterHasPrice", filterHasPrice);
        prefEditor.putBoolean("filterHistory", filterHistory);
        prefEditor.putBoolean("filterSpecial", filterSpecialPrice);
        prefEditor.putBoolean("filterChannel", filterChannel);
        prefEditor.putBoolean("filterColored", filterColored);
        prefEditor.putBoolean("filterLowLabels", filterLowLabels);
        // The remember choice is only saved, never put into the filter; the special price box is
        // stored under the key filterSpecial.
        prefEditor.putBoolean("remember", rememberFilterChoice);

        // commit writes synchronously, so the values are stored before the dialog is dismissed.
        prefEditor.commit();

        dialog.dismiss();
    }
}
