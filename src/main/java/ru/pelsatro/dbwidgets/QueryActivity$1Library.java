package ru.pelsatro.dbwidgets;

// Library code that the optimiser merged into QueryItemClickListener (AppCompatSpinner$DropdownPopup,
// SearchView, MaterialAutoCompleteTextView item clicks) and a repeat of PhotosWidget.onImageClick.
// The libraries and PhotosWidget do this work; kept aside, out of the build.
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner$DropdownPopup;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.SearchView;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;

import ru.drarilix.multiversion.photo.PhotosWidget;

final class QueryActivity$1Library {
    static void onItemClick(int classId, Object owner, AdapterView parent, View v, int position, long id) {
        switch (classId) {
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
