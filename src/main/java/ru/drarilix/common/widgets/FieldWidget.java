/*
 * Abstract frame widget that inflates the shared field layout into itself, then finds three
 * children: a value text view, a clear button and an open button. The clear and open buttons start
 * hidden unless the XML attributes clear_button or open_button are true. An android:hint from XML
 * is copied onto the value view. When built from code with no attributes, both buttons stay hidden
 * and no hint is set.
 */
package ru.drarilix.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.drarilix.catalog.huawei.R;

abstract public class FieldWidget extends FrameLayout {

    public TextView buttonValue;
    public View buttonClear;
    public View buttonOpen;

    public FieldWidget(Context context) {
        super(context);
        this.init(context, null);
    }

    public FieldWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {

        // Inflating with this as the root attaches the layout's views directly, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.field, this);

        boolean allowClear = false;
        boolean allowOpen = false;
        String hint = null;

        if (attrs != null) {

            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DrariLix);
            allowClear = a.getBoolean(R.styleable.DrariLix_clear_button, false);
            allowOpen = a.getBoolean(R.styleable.DrariLix_open_button, false);
            // Each TypedArray is recycled before the next one is obtained.
            a.recycle();

            // A one-element attribute array puts android:hint at index 0, which is why
            // getString(0) reads it.
            a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.hint});
            hint = a.getString(0);
            a.recycle();
        }

        this.buttonValue = findViewById(R.id.buttonFieldValue);
        this.buttonClear = findViewById(R.id.buttonFieldClear);
        this.buttonOpen = findViewById(R.id.buttonFieldOpen);

        buttonClear.setVisibility(allowClear ? View.VISIBLE : View.GONE);
        buttonOpen.setVisibility(allowOpen ? View.VISIBLE : View.GONE);

        if (hint != null) {
            buttonValue.setHint(hint);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {

        super.setEnabled(enabled);

        // The value view and the clear button follow the requested state.
        buttonValue.setEnabled(enabled);
        buttonOpen.setEnabled(true);          // Выбор игнорирует значение this.enabled
        buttonClear.setEnabled(enabled);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden clear button also takes up no space in the layout.
     */
    public final void showClearButton(boolean show) {
        this.buttonClear.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
