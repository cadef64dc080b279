/*
 * Passes a stored value back when a dialog is cancelled: action 0 casts listener to
 * OnFilterChangedListener and sends value as a GoodsFilter, any other action resumes listener as a
 * Continuation with value as a PKOState54. listener and value must fit the chosen action, or the
 * casts fail.
 */
package ru.pelsatro.documents;

import android.content.DialogInterface;

import kotlin.coroutines.Continuation;

import ru.pelsatro.documents.pko.PKOState54;
import ru.pelsatro.documents.saleorder.GoodsFilter;

public class OrderFilterCancelListener implements DialogInterface.OnCancelListener {
    private final Object listener;
    private final Object value;
    private final int action;

    public OrderFilterCancelListener(Object listener, int action, Object value) {
        this.listener = listener;
        this.action = action;
        this.value = value;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        switch (action){
            case 0:
                ((OnFilterChangedListener) listener).onFilterChanged((GoodsFilter) value);
                break;
            default:
                ((Continuation<PKOState54>)listener).resumeWith((PKOState54) value);
                break;
        }
    }
}
