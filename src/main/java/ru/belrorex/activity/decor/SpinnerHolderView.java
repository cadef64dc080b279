/*
 * Caches one spinner row's text view and decor view between bindings.
 */
package ru.belrorex.activity.decor;

import android.view.View;
import android.widget.TextView;

public final class SpinnerHolderView {
    public View   decor;
    public TextView name;
}
