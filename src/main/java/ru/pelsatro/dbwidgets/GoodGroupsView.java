package ru.pelsatro.dbwidgets;

import android.content.Context;
import android.widget.ListView;

import java.util.ArrayList;


/**
 * Для отображения списка товарных групп + спец. позиций
 * 
 * Используется для отображения рекурсивного списка элементов
 */
public final class GoodGroupsView extends ListView
{
    public final GroupsAdapter adapter;
    /**
     * Конструктор
     * @param context  контекст
     * @param groupItems {@link java.util.ArrayList}&lt;{@link GroupItem}&gt; список элементов
     * @param listGroupsToView {@link java.util.ArrayList}&lt;{@link GroupItem}&gt; видимые элементы
     * @param listenerItemClick {@link ConnectionPool} обработчик
     */
    @SuppressWarnings("ConstantConditions")
    public GoodGroupsView(Context context, ArrayList<GroupItem> groupItems,
                          ArrayList<GroupItem> listGroupsToView,
                          ConnectionPool listenerItemClick)
    {
        super(context);
        // The lists are passed on as they are. The adapter refills listGroupsToView in place on
        // every expand or collapse, so the caller's list changes as well.
        adapter = new GroupsAdapter(context, groupItems, listGroupsToView, listenerItemClick);
        // Lets the clickable views inside each row take focus and clicks, instead of the row as a
        // whole.
        setItemsCanFocus(true);
        setAdapter(adapter);
    }
}
