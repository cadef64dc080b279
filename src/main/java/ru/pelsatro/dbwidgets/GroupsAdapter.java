/*
 * Adapts a tree of GroupItem to a ListView as a flat list. items holds every node in display order
 * and visibles holds the nodes currently shown. expandGroup toggles one node, updates hidden flags
 * down its subtree and rebuilds visibles by filtering items. getView attaches three
 * GroupsAdapterClickListener instances to each newly inflated row and, on every bind, stores the
 * row position in the views' tags so the listeners can find the item in visibles.
 */
package ru.pelsatro.dbwidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;


import ru.drarilix.catalog.huawei.R;

/**
 * Адаптер для отображения групп
 *
 * Переопределён для возможности отображения иерархии
 * в виде рекурсивного списка с разворачиванием
 */
public final class GroupsAdapter extends BaseAdapter
{
    /**
     * Parents must come before their children here, because visibles is rebuilt by filtering this
     * list in order.
     */
    public final ArrayList<GroupItem> items;
    /**
     * The caller's list object is kept, so expandGroup's clear and add are seen through the
     * caller's reference too.
     */
    public final ArrayList<GroupItem> visibles;
    public final Context context;
    public final ConnectionPool listenerItemClick;
    public final TypedArray ta;

    /**
     * Конструктор
     */
    @SuppressWarnings("ConstantConditions")
    public GroupsAdapter(Context context, ArrayList<GroupItem> items,
                         ArrayList<GroupItem> visibles,
                         ConnectionPool listenerItemClick)
    {
        this.items = items;
        this.visibles = visibles;
        this.context = context;

        this.listenerItemClick = listenerItemClick;

        // Index 0 is the expand icon and index 1 the collapse icon, as read in getView.
        ta = context
                .obtainStyledAttributes(new int[] { R.attr.iconExpand,
                        R.attr.iconCollapse });
    }

    /**
     * Показать/скрыть дочерние элементы
     */
    public static void hideChildItems(GroupItem parent, boolean hidden)
    {
        // Example: A has child B (collapsed), and B has child C. Collapsing A hides B, and the
        // recursive call with hidden true hides C. Expanding A shows B, but recurses with
        // !B.expanded, which is true, so C stays hidden.
        if (parent.childs == null) return;
        for (GroupItem child : parent.childs)
        {
            child.hidden = hidden;
            // дочерние элементы свёрнутого элемента тоже скрываются
            hideChildItems(child, !child.expanded || hidden);
        }
    }

    /**
     * Раскрыть/свернуть группу с перестроением списка
     */
    public final void expandGroup(GroupItem group)
    {
        // меняем признаки
        group.expanded = !group.expanded;
        // The flag is toggled first, so the children are hidden exactly when the group is now
        // collapsed.
        hideChildItems(group, !group.expanded);
        // очищаем старый список
        visibles.clear();
        // отображаем только те, которые нужно
        for (GroupItem item : items) {
            if (item.hidden) continue;
            // добавляем, что не является скрытым
            visibles.add(item);
        }
        // перерисовываем с новыми данными
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return visibles.size();
    }

    @Override
    public Object getItem(int position)
    {
        return visibles.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so rows carry no stable ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Listeners are created only for new rows; recycled rows keep them, which is why the
        // position goes into tags below rather than into the listener.
        if (convertView == null)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.good_group_item_54, parent, false);
            TextView textView;
            textView = (TextView) convertView.findViewById(R.id.textHeader);
            textView.setOnClickListener(new GroupsAdapterClickListener(this, 0));
            textView.setFocusable(true);
            textView.setClickable(true);
            View imageView = convertView.findViewById(R.id.imageFolder);
            imageView.setOnClickListener(new GroupsAdapterClickListener(this, 1));
            imageView.setFocusable(true);
            imageView.setClickable(true);
            textView = (TextView) convertView.findViewById(R.id.textChildCount);
            textView.setOnClickListener(new GroupsAdapterClickListener(this, 2));
            textView.setFocusable(true);
            textView.setClickable(true);

        }
        GroupItem item = visibles.get(position);
        ImageButton btnExpand = (ImageButton) convertView
                .findViewById(R.id.imageFolder);
        btnExpand.setTag(position);
        // An expanded item shows the collapse icon (index 1), a collapsed one the expand icon
        // (index 0). Resource 0 is used if the attribute is missing.
        btnExpand.setImageResource(ta.getResourceId(item.expanded ? 1 : 0, 0));
        // кнопка разворачивания видна только у групп с дочерними элементами
        int cnt = item.childs != null ? item.childs.size() : 0;
        // INVISIBLE keeps the button's space so headers stay aligned, while the child count below
        // uses GONE.
        btnExpand.setVisibility(cnt > 0 ? View.VISIBLE : View.INVISIBLE);

        TextView headerView = (TextView) convertView
                .findViewById(R.id.textHeader);
        headerView.setText(item.group.toString());
        headerView.setTag(position);

        TextView childCountView = (TextView) convertView
                .findViewById(R.id.textChildCount);
        childCountView
                .setVisibility(cnt > 0 ? View.VISIBLE : View.GONE);
        childCountView.setText(Integer.toString(cnt));
        childCountView.setTag(position);

        float d = context.getResources().getDisplayMetrics().density;
        LinearLayout linearLayout = (LinearLayout) btnExpand.getParent();
        // Indent is 15 dp per level. With density 2 and level 3 it is 15*2*3 = 90 px, truncated by
        // the int cast.
        int paddingLeft = (int) (15 * d * item.level);
        linearLayout.setPadding(paddingLeft, linearLayout.getPaddingTop(),
                linearLayout.getPaddingRight(), linearLayout.getPaddingBottom());
        return (convertView);
    }
}
