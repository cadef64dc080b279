/*
 * Handles the OK and Cancel buttons of QueryActivity's multi-select mode. OK gathers the ids of
 * every checked row from the list's adapter and sends them as a string array under "ObjectId" with
 * RESULT_OK. It sends them to the ResultReceiver from the activity's intent, then closes the
 * activity. Any other classId closes the activity without sending anything.
 */
package ru.pelsatro.dbwidgets;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import ru.drarilix.catalog.huawei.R;

/**
 * Обработчик кнопок множественного выбора: 0 - OK, остальные - отмена.
 */
public final class QueryButtonsClickListener implements View.OnClickListener {
    public final int classId;
    public final QueryActivity activity;

    public QueryButtonsClickListener(QueryActivity activity, int classId) {
        this.classId = classId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (classId) {
            case 0:
                {
                    ArrayList<String> ids = new ArrayList<>();
                    ListView listObjects = (ListView)activity.findViewById(R.id.listObjects);
                    QueryObjectsAdapter adapter = ((QueryObjectsAdapter)listObjects.getAdapter());
                    // Selection lives in the adapter's selected array, which getItem copies into
                    // each QueryObjectInfo; rows are read in list order, so the ids keep the
                    // query's order.
                    for(int i = 0; i < adapter.getCount(); i++) {
                        QueryObjectInfo info = adapter.getItem(i);
                        if (info.selected)
                            ids.add(info.id);
                    }
                    String[] idsArr = new String[ids.size()];

                    Bundle bundle = new Bundle();
                    bundle.putStringArray("ObjectId", ids.toArray(idsArr));

                    ResultReceiver resultReceiver = activity.getIntent().getParcelableExtra("ResultReceiver");
                    // With nothing checked an empty array is still sent; without a receiver the
                    // result is dropped, but the activity still finishes.
                    if (resultReceiver != null)
                        resultReceiver.send(Activity.RESULT_OK, bundle);

                    activity.finish();
                    return;
                }
            default:
                activity.finish();
                return;
        }
    }
}
