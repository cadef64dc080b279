/*
 * Records a spinner's selection in its OptionItemSpinner. The first position reported is kept in
 * firstValue while that is still -1, and every selection updates selectedItem and notifies the
 * activity through onContentChanged. An empty selection sets selectedItem to -1 without notifying.
 */
package ru.obvonex.drivers10.fptr.settings;

import android.view.View;
import android.widget.AdapterView;

public final class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final OptionItemArrayAdapter adapter;
    public final OptionItemSpinner spinner;

    public SpinnerItemSelectedListener(OptionItemArrayAdapter adapter, OptionItemSpinner spinner) {

        this.adapter = adapter;
        this.spinner = spinner;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (spinner.firstValue == -1)
            spinner.firstValue = position;
        spinner.selectedItem = position;
        adapter.activity.onContentChanged();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        if (spinner.firstValue == -1)
            spinner.firstValue = -1;
        spinner.selectedItem = -1;
    }
}
