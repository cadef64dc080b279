/*
 * GridView that sizes itself to show every item at once. onMeasure builds the first item from the
 * adapter, measures it, derives the column count from the available width and sets an exact height
 * covering all rows. Only the first item is measured, and its size is used for every cell. Move
 * touch events are swallowed so the grid does not scroll itself.
 */
package ru.drarilix.multiversion.dbwidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

public class FixedGridView extends GridView {
    public FixedGridView(Context context, AttributeSet attr)
    {
        super(context,attr);

        hSpacing = 0;
        vSpacing = 0;
        // This is 2 dp in pixels, e.g. density 2.75 gives 5.5, rounded to 6, and it is used for
        // both gaps.
        float f = getContext().getResources().getDisplayMetrics().density*2;
        hSpacing = Math.round(f);
        vSpacing = Math.round(f);
        setHorizontalSpacing(hSpacing);
        setVerticalSpacing(vSpacing);
    }

    public int hSpacing,vSpacing;

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //Required to set the size of GridView
        int expandSpec = heightMeasureSpec;

        int count = getCount();

        if (count > 0) {
            // A throwaway parent gives the adapter something to inflate against. The item view is
            // created fresh rather than recycled.
            FrameLayout fl = new FrameLayout(getContext());
            View v = getAdapter().getView(0, null, fl);
            if (v.getLayoutParams() != null) {
                int width = View.MeasureSpec.getSize(widthMeasureSpec);

                int lpheight = v.getLayoutParams().height;
                int viewHeightSpec;

                // -2 is WRAP_CONTENT and -1 is MATCH_PARENT; both measure height unconstrained,
                // while a fixed height is applied exactly.
                switch (lpheight) {
                    case -2:
                        viewHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        break;
                    case -1:
                        viewHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        break;
                    default:
                        viewHeightSpec = View.MeasureSpec.makeMeasureSpec(v.getLayoutParams().height, View.MeasureSpec.EXACTLY);
                }

                int lpwidth = v.getLayoutParams().width;
                int viewWidthSpec;

                // Width follows the same pattern, except that MATCH_PARENT carries the grid width
                // as a size hint.
                switch (lpwidth) {
                    case -2:
                        viewWidthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        break;
                    case -1:
                        viewWidthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.UNSPECIFIED);
                        break;
                    default:
                        viewWidthSpec = View.MeasureSpec.makeMeasureSpec(v.getLayoutParams().width, View.MeasureSpec.EXACTLY);
                }

                v.measure(viewWidthSpec, viewHeightSpec);

                int h = v.getMeasuredHeight(), w = v.getMeasuredWidth();

                setColumnWidth(w);

                if (h > 0 && w > 0) {
                    // With width 1000, spacing 2 and item width 100, (1000-2)/102 gives 9 columns.
                    // A too-narrow grid still gets one column.
                    int numColumns = (width - hSpacing) / (w + hSpacing);
                    if (numColumns <= 0) numColumns = 1;
                    // This is ceiling division, e.g. 20 items in 9 columns gives 2 rows with 2
                    // left over, so 3 rows.
                    int rows = count / numColumns;
                    if (count % numColumns > 0) rows++;

                    // Each row adds one vertical gap, e.g. h=50, vSpacing=2 and 3 rows gives 156
                    // px, which replaces the incoming height spec as EXACTLY.
                    int totalHeight =(h+vSpacing)* rows;
                    expandSpec = View.MeasureSpec.makeMeasureSpec(totalHeight, View.MeasureSpec.EXACTLY);

                    setNumColumns(numColumns);
                }
            }
        }

        // With an empty adapter, an item without layout params or a zero measured size, the
        // original height spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public final boolean onGenericMotionEvent(MotionEvent event) {
        // Generic motion events such as mouse-wheel scrolls are left unhandled by the grid.
        return false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Consuming moves stops drag scrolling, while taps and other actions still reach GridView.
        if (event.getAction() == MotionEvent.ACTION_MOVE)
            return true;
        return super.onTouchEvent(event);
    }
}
