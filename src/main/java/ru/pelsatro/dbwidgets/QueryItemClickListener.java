/*
 * With classId 0, handles taps on rows of QueryActivity's list. In Select mode it sends the tapped
 * row's id under "ObjectId" with RESULT_OK to the ResultReceiver from the activity's intent, then
 * finishes the activity. In any other mode the tap just finishes the activity without a result.
 * Any other classId returns without doing anything.
 */
package ru.pelsatro.dbwidgets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.AdapterView;




/**
 * Общий обработчик выбора элемента списка; вид владельца задаётся classId:
 * 0 - QueryActivity, 1 - AppCompatSpinner$DropdownPopup, 2 - SearchView,
 * 3 - MaterialAutoCompleteTextView, остальные - PhotosWidget.
 */
public final class QueryItemClickListener implements AdapterView.OnItemClickListener {
    public final int classId;
    public final Object owner;

    public QueryItemClickListener(int classId, Object owner) {
        this.classId = classId;
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView parent, View v, int position, long id) {
        switch (classId) {
            case 0:
                {
                    // getItemAtPosition asks the adapter, and QueryObjectsAdapter.getItem reads
                    // the row from the cursor at that position.
                    QueryObjectInfo object_info = (QueryObjectInfo) parent.getItemAtPosition(position);
                    QueryActivity queryActivity = (QueryActivity) owner;
                    Intent queryIntent = queryActivity.getIntent();
                    String action = queryIntent.getAction();

                    // The action is checked again even though QueryActivity attaches this listener
                    // only for Select; the activity finishes in every case, even when no id is
                    // sent.
                    if ((action != null) && (action.equals("Select"))) {
                        if (object_info != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("ObjectId", object_info.id);

                            ResultReceiver resultReceiver = queryIntent.getParcelableExtra("ResultReceiver");

                            if (resultReceiver != null)
                                resultReceiver.send(Activity.RESULT_OK, bundle);
                        }
                    }
                    queryActivity.finish();
                    return;
                }
            default:
                // Cases 1-3 (AppCompatSpinner, SearchView, MaterialAutoCompleteTextView) were library code
                // and the last one repeated PhotosWidget.onImageClick: moved to QueryActivity$1Library.java.
                return;
        }
    }
}
