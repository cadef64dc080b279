/*
 * Keeps QueryObjectsAdapter's selected array in step with each row's checkbox. The row position
 * comes from the checkbox tag, and the new state is stored at that index.
 */
package ru.pelsatro.dbwidgets;

import android.widget.BaseAdapter;
import android.widget.CompoundButton;


/**
 * Обработчик отметки флажка: 0 - строка QueryObjectsAdapter, 1 - параметр OptionItemArrayAdapter.
 */
public final class QueryObjectCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int classId;
    public final BaseAdapter adapter;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (classId) {
            case 0:
                {
                    // The tag must already hold an Integer when the box changes; getView sets it
                    // before calling setChecked.
                    int position = (Integer) buttonView.getTag();
                    ((QueryObjectsAdapter) adapter).selected[position] = isChecked;
                    return;
                }
        }
    }

    /**
     * The only constructor, so classId is always 0 here.
     */
    public QueryObjectCheckListener(QueryObjectsAdapter adapter) {
        classId = 0;
        this.adapter = adapter;
    }
}
