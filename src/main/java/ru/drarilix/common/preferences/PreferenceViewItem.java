/*
 * Contract for a preference entry that supplies its view, reacts to clicks and receives activity
 * results.
 */
package ru.drarilix.common.preferences;

import android.content.Intent;
import android.view.View;

public interface PreferenceViewItem {

    View getView();

    void onClick();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
