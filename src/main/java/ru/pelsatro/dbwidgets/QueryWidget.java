/*
 * A field widget whose value is a QueryObject, shown by its Descr on the inherited value button.
 * init wires both buttons through QueryWidgetButtonListener: the value button opens QueryActivity
 * for picking, and the clear button resets the value. receiver is passed to that activity to carry
 * the picked id back. Picking is offered only once setOnSelectedListener has stored a listener.
 */
package ru.pelsatro.dbwidgets;

import android.content.Context;
import android.util.AttributeSet;

import ru.drarilix.common.widgets.FieldWidget;
import ru.drarilix.common.widgets.DrariLixWidget;
import ru.drarilix.common.widgets.OnBeforeSelectListener;
import ru.drarilix.common.widgets.OnSelectedListener;
import ru.drarilix.multiversion.dbobjects.QueryObject;
import ru.belrorex.app.ReportViewerResultReceiver;

public final class QueryWidget extends FieldWidget implements DrariLixWidget {
    public QueryObject queryObject = null;
    public OnSelectedListener SelectListener = null;

    /**
     * Created once per widget and put into every chooser intent under "ResultReceiver".
     */
    public final ReportViewerResultReceiver receiver = new ReportViewerResultReceiver(this, 9);

    /**
     * Конструктор для создания в коде
     */
    public QueryWidget(Context context) {
        super(context);
    }
    /**
     * Инициализация виджета.
     */
    @Override
    public final void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        buttonValue.setOnClickListener(new QueryWidgetButtonListener(this, 0));
        buttonClear.setOnClickListener(new QueryWidgetButtonListener(this, 1));
    }

    @Override
    public void setError(String errMsg) {
        // overrided by no action
    }

    @Override
    public void setHint(String hintMsg) {
        buttonValue.setHint(hintMsg);
    }

    public void setOnBeforeSelectListener(OnBeforeSelectListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOnSelectedListener(OnSelectedListener listener) {
        this.SelectListener = listener;
    }

    @Override
    public void set(Object object) {
        // A null value shows empty text; any other value must be a QueryObject, or the cast throws
        // ClassCastException.
        this.queryObject = (QueryObject)object;
        if (this.queryObject == null)
            buttonValue.setText("");
        else
            buttonValue.setText(this.queryObject.Descr);
    }

    @Override
    public QueryObject get() {
        return this.queryObject;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Both inherited buttons follow the widget's enabled state, so a disabled widget can
        // neither pick nor clear.
        super.setEnabled(enabled);
        buttonValue.setEnabled(enabled);
        buttonClear.setEnabled(enabled);
    }
}
