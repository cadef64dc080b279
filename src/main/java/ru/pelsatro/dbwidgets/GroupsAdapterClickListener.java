/*
 * Reacts to taps on a group row. clickType 0 comes from the header, 1 from the folder button and 2
 * from the child count. Taps on the header of a special string item, or of a group whose hasItems
 * is true, send the choice back through the ResultReceiver in the hosting activity's intent and
 * close that activity. All other taps toggle the row's expansion.
 */
package ru.pelsatro.dbwidgets;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;

import ru.drarilix.multiversion.dbobjects.GoodGroup;

/**
 * Обработчик для кликов на элементы в адаптере
 */
public final class GroupsAdapterClickListener implements View.OnClickListener
{
    private final int clickType;
    private final GroupsAdapter owner;

    public GroupsAdapterClickListener(GroupsAdapter owner, int clickType)
    {
        this.clickType = clickType;
        this.owner = owner;
    }

    /**
     * 0 - выбор группы, остальные - разворачивание
     */
    @Override
    public final void onClick(View view)
    {
        // The tag is the row position set by GroupsAdapter.getView on each bind, so it points into
        // the current visibles.
        int Position = (Integer) view.getTag();
        GroupItem item = this.owner.visibles.get(Position);

        switch (clickType)
        {
            case 1:
                this.owner.expandGroup(this.owner.visibles.get((Integer) view.getTag()));
                return;
            // The default branch covers clickType 2 and behaves like case 1.
            default:
                this.owner.expandGroup(this.owner.visibles.get((Integer) view.getTag()));
                return;
            case 0:
                    // The String test short-circuits, so the GoodGroup cast is reached only for
                    // non-string items.
                    if (item.group instanceof String || ((GoodGroup) item.group).hasItems())
                    {
                        Bundle bundle = new Bundle();
                        String id;
                        // The receiver is the one GoodGroupWidget.onClick put under
                        // "ResultReceiver" in the intent that started this activity.
                        GoodGroupsActivity activity = (GoodGroupsActivity) this.owner.listenerItemClick.delegate;
                        if (item.group instanceof String)
                        {
                            // специальный элемент
                            id = "";
                            // Special items report an empty GroupId and pass their text under
                            // SpecialItem.
                            bundle.putString("GroupId", id);
                            bundle.putString("SpecialItem", item.group.toString());
                            ((ResultReceiver)activity.getIntent()
                                    .getParcelableExtra("ResultReceiver")).send(Activity.RESULT_OK, bundle);
                        } else
                        {
                            id = ((GoodGroup) item.group).Id;
                            bundle.putString("GroupId", id);
                            // An empty SearchString is sent with every chosen group.
                            bundle.putString("SearchString", "");
                            ((ResultReceiver)activity.getIntent()
                                    .getParcelableExtra("ResultReceiver")).send(Activity.RESULT_OK, bundle);
                        }
                        // The activity is finished only after the result has been sent.
                        activity.finish();
                    }
                    else {
                        this.owner.expandGroup(this.owner.visibles.get((Integer) view.getTag()));
                    }
        }
    }
}
