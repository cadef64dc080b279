/*
 * Handles the two buttons of QueryWidget. classId 0 opens QueryActivity in Select mode for the
 * widget's current query, passing the widget's receiver for the answer. Any other classId replaces
 * the value with a new QueryObject for the current database, and notifies the select listener when
 * the Id changes.
 */
package ru.pelsatro.dbwidgets;

import android.content.Intent;
import android.view.View;

import ru.drarilix.multiversion.Globals;
import ru.drarilix.multiversion.database.DatabaseParams;
import ru.drarilix.multiversion.dbobjects.QueryObject;

/**
 * Обработчик кнопок виджета: 0 - выбор значения, остальные - очистка.
 */
public final class QueryWidgetButtonListener implements View.OnClickListener {
    public final int classId;
    public final QueryWidget widget;

    public QueryWidgetButtonListener(QueryWidget widget, int classId) {
        this.classId = classId;
        this.widget = widget;
    }

    @Override
    public final void onClick(View v) {
        switch (classId) {
            case 0:
                {
                    // Without a select listener, the value button does nothing.
                    if (widget.SelectListener != null) {
                        Intent intent = new Intent();
                        intent.setClass(Globals.context, QueryActivity.class);
                        intent.setAction("Select");
                        QueryObject queryObject = widget.queryObject;
                        if (queryObject == null) {
                            intent.putExtra("ObjectId", "");
                        } else {
                            intent.putExtra("ObjectId", queryObject.Id);
                        }
                        intent.putExtra("ResultReceiver", widget.receiver);
                        // Query is added only when a value exists, because the SQL comes from the
                        // current QueryObject.
                        if (queryObject != null) {
                            intent.putExtra("Query", queryObject.getQuery());
                        }
                        widget.getContext().startActivity(intent);
                    }
                    return;
                }
            default:
                {
                    QueryObject queryObject = widget.queryObject;
                    // A missing value counts as Id "", so clearing an empty widget compares the
                    // new Id against "".
                    String oldId = queryObject != null ? queryObject.Id : "";
                    DatabaseParams params = Globals.CurrentDatabase;
                    widget.set(new QueryObject(params, params.Database));
                    // Only an Id change notifies: if the old Id was "42" and the new object's Id
                    // differs, onSelected fires; equal Ids fire nothing.
                    if (widget.SelectListener != null && !oldId.equals(widget.queryObject.Id)) {
                        widget.SelectListener.onSelected(widget);
                    }
                    return;
                }
        }
    }
}
