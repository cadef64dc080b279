/*
 * Combo box for choosing a database parameter set. Just before its value is clicked it reloads the
 * stored sets into a single-choice list adapter, and get returns the chosen value as
 * DatabaseParams.
 */
package ru.drarilix.multiversion.database;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import ru.drarilix.common.widgets.OutlinedComboBoxWidget;

/**
 * Виджет выбора параметров подключения к базе данных.
 */
public class DatabaseWidget extends OutlinedComboBoxWidget {
    public DatabaseWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onBeforeValueClick() {
        // The list is rebuilt on every click, so sets saved or removed since the last open show up
        // without recreating the widget.
        DatabaseParams[] dbParams = DatabaseParams.getAllDatabasePreferences();
        ArrayAdapter<DatabaseParams> adapter = new ArrayAdapter<>(getContext(), android.R.layout.select_dialog_singlechoice);
        for (DatabaseParams db : dbParams) {
            adapter.add(db);
        }
        setItemsAdapter(adapter);
    }

    @Override
    public DatabaseParams get() {
        // The cast throws ClassCastException if the stored value is not a DatabaseParams; null
        // passes through.
        return (DatabaseParams) super.get();
    }
}
