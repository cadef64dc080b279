/*
 * AppCompat SearchView with the two-argument constructor used for XML inflation. Its final expand
 * and collapse overrides only delegate to the base class, so subclasses cannot change them.
 */
package ru.drarilix.multiversion.dbwidgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SearchView;

public class SearchView2 extends SearchView {
    public SearchView2(Context context,AttributeSet set)
    {
        super(context,set);
    }

    public void setOnExpandedChangeListener(SearchView2$OnExpandedChangeListener lst)
    {

    }

    @Override
    public final void onActionViewCollapsed() {
        super.onActionViewCollapsed();
    }

    @Override
    public final void onActionViewExpanded() {
        super.onActionViewExpanded();
    }
}
