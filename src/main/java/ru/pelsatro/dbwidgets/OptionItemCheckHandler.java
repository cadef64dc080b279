package ru.pelsatro.dbwidgets;

// The print part's option-list check handler (OptionItemArrayAdapter) that the optimiser merged into
// QueryObjectCheckListener; nothing constructs it. Kept aside, out of the build.
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import ru.obvonex.drivers10.fptr.settings.OptionItemArrayAdapter;
import ru.obvonex.drivers10.fptr.settings.OptionItemCheckbox;

final class OptionItemCheckHandler {
    public final int classId;
    public final BaseAdapter adapter;

    public OptionItemCheckHandler(OptionItemArrayAdapter adapter, int unused) {
        classId = 1;
        this.adapter = adapter;
    }

    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (classId) {
            default:
                ((OptionItemCheckbox) buttonView.getTag()).bChecked = isChecked;
                return;
        }
    }
}
