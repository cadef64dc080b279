/*
 * Field widget holding one Good. set stores it and shows its Descr on the value button. When a
 * select listener is set, tapping the value button opens the edition-specific GoodsActivity in
 * Select mode with the current good Id and the receiver. The clear button replaces the good with
 * an empty one built from the current database and notifies the listener if the Id changed.
 */
package ru.drarilix.multiversion.dbwidgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;


import ru.drarilix.common.Log;
import ru.drarilix.common.widgets.FieldWidget;
import ru.drarilix.common.widgets.DrariLixWidget;
import ru.drarilix.common.widgets.OnBeforeSelectListener;
import ru.drarilix.common.widgets.OnSelectedListener;
import ru.drarilix.multiversion.Globals;
import ru.drarilix.multiversion.database.DatabaseParams;
import ru.drarilix.multiversion.dbobjects.Good;
import ru.belrorex.app.ReportViewerResultReceiver;

public final class GoodWidget extends FieldWidget implements DrariLixWidget {

    public GoodWidget(Context ctx)
    {
        super(ctx);
    }

    /**
     * Passed to the goods activity as the ResultReceiver extra.
     */
    public ReportViewerResultReceiver receiver;

    public Good Good;

    @Override
    public void set(Object value) {
        // null is accepted and clears the button text; other types throw ClassCastException.
        Good = (Good)value;
        if (value==null)buttonValue.setText("");
        else buttonValue.setText(Good.Descr);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The inner buttons are enabled and disabled together with the widget, so a disabled
        // widget can neither open the list nor clear.
        super.setEnabled(enabled);
        buttonValue.setEnabled(enabled);
        buttonClear.setEnabled(enabled);
    }

    @Override
    public void setHint(String hint) { buttonValue.setHint(hint); }

    public void setOnBeforeSelectListener(OnBeforeSelectListener lst) {
        throw new UnsupportedOperationException();
    }

    public OnSelectedListener SelectListener;

    @Override
    public void setOnSelectedListener(OnSelectedListener lst) {
        SelectListener = lst;
    }

    @Override
    public Good get() {
        return Good;
    }

    @Override
    public void setError(String error) {
    }

    @Override
    public void init(Context context, AttributeSet attrs)
    {
        super.init(context, attrs);

        buttonValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SelectListener != null)
                {
                    try{
                    Intent intent = new Intent();
                    // The goods list activity lives in the version-specific package
                    Class<?> intentClass = Class.forName(Globals.getEditionPackage(Globals.getPackageVersion()) + ".dbwidgets.GoodsActivity");
                    intent.setClass(Globals.context, intentClass);
                    intent.setAction("Select");
                    // An empty string is sent when no good is set, so the GoodId extra is always
                    // present.
                    if (Good==null)intent.putExtra("GoodId","");
                    else intent.putExtra("GoodId",Good.Id);
                    intent.putExtra("ResultReceiver", receiver);
                    // startActivity is used, so no activity result comes back here; only the
                    // receiver extra links the two.
                    getContext().startActivity(intent);
                    }catch (Exception e)
                    {
                        // Any failure, such as a missing activity class, is both logged and shown
                        // to the user.
                        Log.logError(e);
                        Log.alertError(getContext(),e);
                    }
                }
            }
        });

        buttonClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The old Id is captured before set() replaces Good, with an empty string standing
                // for no good.
                String oldgoodid = (Good!=null)?Good.Id:"";

                DatabaseParams params = Globals.CurrentDatabase;

                set(new Good(params, params.Database, "", ""));
                // The listener fires only when the new Good's Id differs from the previous one.
                if (SelectListener != null && !oldgoodid.equals(Good.Id)) SelectListener.onSelected(GoodWidget.this);
            }
        });
    }
}
