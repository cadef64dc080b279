/*
 * Caches the four child views of one message list row plus the row itself, so an adapter binding
 * rows reuses them instead of searching by id each time.
 */
package ru.drarilix.multiversion.messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.drarilix.catalog.huawei.R;

public final class MessageItemHolder extends RecyclerView.ViewHolder {
    public final ImageView imageLeft;
    public final TextView textObject;
    public final TextView textMessage;
    public final ImageView imageRight;

    public final View root;

    public MessageItemHolder(@NonNull View view) {
        super(view);

        // root keeps the row view itself; the four children below are looked up inside it.
        root = view;
        imageLeft = view.findViewById(R.id.imageLeft);
        textObject = view.findViewById(R.id.textObject);
        textMessage = view.findViewById(R.id.textMessage);
        imageRight = view.findViewById(R.id.imageRight);
    }
}
