/*
 * Handles focus on a folder field: gaining focus passes the view to the activity's
 * ChooseFolderClick, and losing it copies the held item's edit text onto the item in the view's
 * tag.
 */
package ru.obvonex.drivers10.fptr.settings;

import android.view.View;

public final class FolderFocusChangeListener implements View.OnFocusChangeListener {

    public final OptionItemArrayAdapter adapter;
    public final OptionItemLineChooseFolder folder;

    public FolderFocusChangeListener(OptionItemArrayAdapter adapter, OptionItemLineChooseFolder folder) {

        this.adapter = adapter;
        this.folder = folder;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // The cast needs the adapter's activity to be a SettingsActivity; with any other activity
        // it throws ClassCastException.
        if (hasFocus) {
            ((SettingsActivity) adapter.activity).ChooseFolderClick(view);
        } else {
            ((OptionItemLineChooseFolder) view.getTag()).edit = folder.edit;
        }
    }
}
