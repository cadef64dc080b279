/*
 * Check box that plugs into the DrariLixWidget value interface. set and get map the value to the
 * checked state. Each user toggle first passes the new state to the optional setter callback, then
 * notifies the selected listener.
 */
package ru.drarilix.multiversion.dbwidgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import kotlin.jvm.functions.Function1;

import ru.drarilix.common.Log;
import ru.drarilix.common.widgets.DrariLixWidget;
import ru.drarilix.common.widgets.OnBeforeSelectListener;
import ru.drarilix.common.widgets.OnSelectedListener;

public class CheckBoxWidget extends AppCompatCheckBox implements DrariLixWidget{
    @Override
    public void set(Object value) {
        // The value must be a non-null Boolean: another type throws ClassCastException, and null
        // throws NullPointerException on unboxing.
        setChecked((boolean)value);
    }

    @Override
    public Boolean get() {
        return isChecked();
    }
    @Override
    public void setHint(String hint) {
        super.setHint(hint);
    }

    public void setOnBeforeSelectListener(OnBeforeSelectListener lst) {
        // Before-select listeners are not supported, and calling this always throws.
        throw new UnsupportedOperationException();
    }

    public OnSelectedListener onSelectedListener = null;

    @Override
    public void setOnSelectedListener(OnSelectedListener lst) {
        this.onSelectedListener = lst;
    }

    @Override
    public void setError(String err) {

    }

    public CheckBoxWidget(Context context, AttributeSet attributeSet) {
        super(context,attributeSet);
    }

    // The style attribute is not passed on to the base class
    public CheckBoxWidget(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context,attributeSet);
    }

    /**
     * Raw callback that receives the new checked state as a Boolean after each toggle; null means
     * no callback.
     */
    public Function1 setter = null;

    @Override
    public final void toggle() {
        super.toggle();
        // A failing setter is logged and otherwise ignored so the select listener still runs.
        try{if (setter != null) setter.invoke(isChecked());}catch (Exception e){Log.logError(e);}
        if (onSelectedListener != null) onSelectedListener.onSelected(this);
    }
}
