/*
 * One list row: supplies its own view and handles its own tap.
 */
package ru.drarilix.multiversion;

import android.view.View;

public abstract class ViewItem {
    public abstract View getView();

    public abstract void onClick();
}
