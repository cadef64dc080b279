/*
 * Callback told that a selection happened, receiving the widget itself.
 */
package ru.drarilix.common.widgets;

import android.view.View;

public interface OnSelectedListener {

    void onSelected(View widget);
}
