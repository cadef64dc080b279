package ru.pelsatro.dbwidgets;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner$DropdownPopup;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.SearchView;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;

import ru.drarilix.multiversion.photo.PhotosWidget;

/**
 * Общий обработчик выбора элемента списка; вид владельца задаётся classId:
 * 0 - QueryActivity, 1 - AppCompatSpinner$DropdownPopup, 2 - SearchView,
 * 3 - MaterialAutoCompleteTextView, остальные - PhotosWidget.
 */
public final class QueryActivity$1 implements AdapterView.OnItemClickListener {
    public final int classId;
    public final Object owner;

    public QueryActivity$1(int classId, Object owner) {
        this.classId = classId;
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView parent, View v, int position, long id) {
        switch (classId) {
            case 0:
                {
                    QueryActivity$ObjectInfo object_info = (QueryActivity$ObjectInfo) parent.getItemAtPosition(position);
                    QueryActivity queryActivity = (QueryActivity) owner;
                    Intent queryIntent = queryActivity.getIntent();
                    String action = queryIntent.getAction();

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
            case 1:
                {
                    AppCompatSpinner$DropdownPopup popup = (AppCompatSpinner$DropdownPopup) owner;
                    popup.this$0.setSelection(position);
                    if (popup.this$0.getOnItemClickListener() != null) {
                        popup.this$0.performItemClick(v, position, popup.mAdapter.getItemId(position));
                    }
                    popup.dismiss();
                    return;
                }
            case 2:
                ((SearchView) owner).onItemClicked(position);
                return;
            case 3:
                {
                    MaterialAutoCompleteTextView textView = (MaterialAutoCompleteTextView) owner;
                    Object item;
                    if (position < 0) {
                        ListPopupWindow modalListPopup = textView.modalListPopup;
                        item = !modalListPopup.mPopup.isShowing() ? null : modalListPopup.mDropDownList.getSelectedItem();
                    } else {
                        item = textView.getAdapter().getItem(position);
                    }
                    MaterialAutoCompleteTextView._access$100(textView, item);
                    AdapterView.OnItemClickListener onItemClickListener = textView.getOnItemClickListener();
                    ListPopupWindow modalListPopup = textView.modalListPopup;
                    if (onItemClickListener != null) {
                        if (v == null || position < 0) {
                            v = modalListPopup.mPopup.isShowing() ? modalListPopup.mDropDownList.getSelectedView()
                                    : null;
                            if (!modalListPopup.mPopup.isShowing()) {
                                position = -1;
                            } else {
                                position = modalListPopup.mDropDownList.getSelectedItemPosition();
                            }
                            if (!modalListPopup.mPopup.isShowing()) {
                                id = Long.MIN_VALUE;
                            } else {
                                id = modalListPopup.mDropDownList.getSelectedItemId();
                            }
                        }
                        onItemClickListener.onItemClick(modalListPopup.mDropDownList, v, position, id);
                    }
                    modalListPopup.dismiss();
                    return;
                }
            default:
                {
                    Object tag = v.getTag();
                    PhotosWidget widget = (PhotosWidget) owner;
                    if (tag == null) {
                        if (widget.isEnabled()) {
                            PhotosWidget._$$Nest$mstartCamera(widget);
                        }
                    } else {
                        widget.openImage$1((Uri) v.getTag());
                    }
                    return;
                }
        }
    }
}
