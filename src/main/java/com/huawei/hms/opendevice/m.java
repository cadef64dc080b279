package com.huawei.hms.opendevice;

import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.print.io.PortItemClickListener;
import ru.drarilix.print.io.WiFiInterfaceSettingsActivity;

/**
 * Two uses: m(int) is a pair of streams of one printer or register connection (a the InputStream,
 * b the OutputStream, either may be null); m(activity, listener) is the port row of the Wi-Fi
 * printer settings.
 */
public final class m implements WiFiInterfaceSettingsActivity.ViewItem {
    public final int kind;
    public Object a;
    public Object b;

    public m(int kind) {
        this.kind = kind;
    }

    public m(WiFiInterfaceSettingsActivity activity, DialogInterface.OnDismissListener onDismiss) {
        this.kind = 0;
        this.a = activity;
        this.b = onDismiss;
    }

    @Override
    public View getView() {
        WiFiInterfaceSettingsActivity act = (WiFiInterfaceSettingsActivity) a;
        return rowView(act, R.string.wifiPort, Integer.toString(act.getPort()));
    }

    @Override
    public void onClick() {
        WiFiInterfaceSettingsActivity act = (WiFiInterfaceSettingsActivity) a;
        editDialog(act, (DialogInterface.OnDismissListener) b, Integer.toString(act.getPort()), true, 0);
    }

    /** A two-line row: the setting's name and its value. */
    public static View rowView(WiFiInterfaceSettingsActivity act, int title, String value) {
        View view = act.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null);
        ((TextView) view.findViewById(android.R.id.text1)).setText(title);
        ((TextView) view.findViewById(android.R.id.text2)).setText(value);
        return view;
    }

    /** Edits a value; OK hands the text to PortItemClickListener (classId 0 port, 1 address). */
    public static void editDialog(WiFiInterfaceSettingsActivity act, DialogInterface.OnDismissListener onDismiss,
                                  String value, boolean number, int classId) {
        EditText edit = new EditText(act);
        edit.setText(value);
        if (number) edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(act)
                .setView(edit)
                .setPositiveButton(R.string.ok, new PortItemClickListener(act, edit, classId))
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(onDismiss)
                .show();
    }
}
