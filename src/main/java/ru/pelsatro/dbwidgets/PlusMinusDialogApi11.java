/*
 * A dialog for editing one signed decimal number, either by typing it or by turning digit pickers
 * (up to six integer and three fractional places). The field value is the shared state. Typing
 * parses into value and redraws the pickers. A picker change goes through
 * PlusMinusDialogApi11PickerListener, which rebuilds value and calls updateValue; that rounds to
 * three decimals, rewrites the text and redraws the pickers. The buttons are handled by
 * PlusMinusDialogApi11ButtonListener, which reads value and listener, so listener must be set
 * before OK or Clear is pressed. onCreate must run before updateValue or updateTextFields, because
 * they use the views it looks up.
 */
package ru.pelsatro.dbwidgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import android.text.Editable;
import android.text.TextWatcher;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.Log;

public final class PlusMinusDialogApi11 extends Dialog {

    /**
     * Current number; its sign is kept apart from the pickers, which only show the magnitude.
     */
    public double value;
    public PlusMinusWidget.DialogListener listener = null;
    public final String header;
    /**
     * length is the total digit count and precision the fractional digit count; together they
     * decide which pickers are shown.
     */
    public final int length, precision;
    public EditText editValue;
    public View viewMinus;
    /**
     * I1 is the ones place, rising to I6 for hundred-thousands; F1 is tenths, F2 hundredths and F3
     * thousandths.
     */
    public NumberPicker pickerI6, pickerI5, pickerI4, pickerI3, pickerI2, pickerI1, pickerF1, pickerF2, pickerF3;
    /**
     * One listener instance serves every picker and tells them apart by identity.
     */
    public final PlusMinusDialogApi11PickerListener onPlusMinusClick = new PlusMinusDialogApi11PickerListener(this);
    
    /** Typed text becomes the value (a comma counts as the decimal point; bad text gives 0). */
    public final TextWatcher onValueChanged = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void afterTextChanged(Editable s) {}
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                value = Double.parseDouble(editValue.getText().toString().replace(',', '.'));
            } catch (Exception e) {
                value = 0.0;
            }
            // Only the pickers are redrawn, and editValue is left alone, so this handler does not
            // fire itself again.
            updateTextFields();
        }
    };
    public PlusMinusDialogApi11(Context context, Double value, String header, int length, int precision) {
        super(context);
        // Unboxing a null Double here would throw NullPointerException, so callers must pass a
        // number.
        this.value = value;
        this.header = header;
        this.length = length;
        this.precision = precision;
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plus_minus_54_11);
        editValue = (EditText) findViewById(R.id.editValue);
        editValue.addTextChangedListener(onValueChanged);
        viewMinus = findViewById(R.id.viewMinus);
        pickerI6 = (NumberPicker) findViewById(R.id.pickerI6);
        pickerI5 = (NumberPicker) findViewById(R.id.pickerI5);
        pickerI4 = (NumberPicker) findViewById(R.id.pickerI4);
        pickerI3 = (NumberPicker) findViewById(R.id.pickerI3);
        pickerI2 = (NumberPicker) findViewById(R.id.pickerI2);
        pickerI1 = (NumberPicker) findViewById(R.id.pickerI1);
        pickerF1 = (NumberPicker) findViewById(R.id.pickerF1);
        pickerF2 = (NumberPicker) findViewById(R.id.pickerF2);
        pickerF3 = (NumberPicker) findViewById(R.id.pickerF3);
        // Each picker holds a single decimal digit, 0 to 9.
        pickerI6.setMaxValue(9);
        pickerI6.setMinValue(0);
        pickerI5.setMaxValue(9);
        pickerI5.setMinValue(0);
        pickerI4.setMaxValue(9);
        pickerI4.setMinValue(0);
        pickerI3.setMaxValue(9);
        pickerI3.setMinValue(0);
        pickerI2.setMaxValue(9);
        pickerI2.setMinValue(0);
        pickerI1.setMaxValue(9);
        pickerI1.setMinValue(0);
        pickerF1.setMaxValue(9);
        pickerF1.setMinValue(0);
        pickerF2.setMaxValue(9);
        pickerF2.setMinValue(0);
        pickerF3.setMaxValue(9);
        pickerF3.setMinValue(0);
        pickerI6.setOnValueChangedListener(onPlusMinusClick);
        pickerI5.setOnValueChangedListener(onPlusMinusClick);
        pickerI4.setOnValueChangedListener(onPlusMinusClick);
        pickerI3.setOnValueChangedListener(onPlusMinusClick);
        pickerI2.setOnValueChangedListener(onPlusMinusClick);
        pickerI1.setOnValueChangedListener(onPlusMinusClick);
        pickerF1.setOnValueChangedListener(onPlusMinusClick);
        pickerF2.setOnValueChangedListener(onPlusMinusClick);
        pickerF3.setOnValueChangedListener(onPlusMinusClick);
        // For example, length 8 and precision 2 give lengthInt 6, so all six integer pickers stay
        // visible while F3 is hidden.
        int lengthInt = length - precision;
        if (lengthInt < 6)
            pickerI6.setVisibility(View.GONE);
        if (lengthInt < 5)
            pickerI5.setVisibility(View.GONE);
        if (lengthInt < 4)
            pickerI4.setVisibility(View.GONE);
        if (lengthInt < 3)
            pickerI3.setVisibility(View.GONE);
        if (lengthInt < 2)
            pickerI2.setVisibility(View.GONE);
        if (lengthInt < 1)
            pickerI1.setVisibility(View.GONE);
        if (precision < 3)
            pickerF3.setVisibility(View.GONE);
        if (precision < 2)
            pickerF2.setVisibility(View.GONE);
        if (precision < 1)
            pickerF1.setVisibility(View.GONE);
        // First fill of the text and pickers from the starting value; it needs the views found
        // above.
        updateValue();
        // The ids 0, 1 and 2 select OK, Cancel and Clear in the button listener.
        findViewById(R.id.buttonOK).setOnClickListener(new PlusMinusDialogApi11ButtonListener(this, 0));
        findViewById(R.id.buttonCancel).setOnClickListener(new PlusMinusDialogApi11ButtonListener(this, 1));
        findViewById(R.id.buttonClear).setOnClickListener(new PlusMinusDialogApi11ButtonListener(this, 2));
        setTitle(header);
    }

    public final void updateTextFields() {
        viewMinus.setVisibility(value < 0 ? View.VISIBLE : View.GONE);
        // All pickers are zeroed first because the loop below stops at the highest nonzero digit
        // and would otherwise leave stale higher digits.
        pickerI6.setValue(0);
        pickerI5.setValue(0);
        pickerI4.setValue(0);
        pickerI3.setValue(0);
        pickerI2.setValue(0);
        pickerI1.setValue(0);
        pickerF1.setValue(0);
        pickerF2.setValue(0);
        pickerF3.setValue(0);
        // The magnitude is scaled to whole thousandths and read lowest digit first: 12.345 gives
        // 12345, so F3=5, F2=4, F1=3, I1=2, I2=1.
        long valInt = Math.round(Math.abs(value) * 1000);
        int currentDigit = -3; // start from floating point numbers
        while (valInt != 0) {
            int dig = (int) (valInt % 10L);
            NumberPicker picker;
            switch (currentDigit) {
                case -3:
                    picker = pickerF3;
                    break;
                case -2:
                    picker = pickerF2;
                    break;
                case -1:
                    picker = pickerF1;
                    break;
                case 0:
                    picker = pickerI1;
                    break;
                case 1:
                    picker = pickerI2;
                    break;
                case 2:
                    picker = pickerI3;
                    break;
                case 3:
                    picker = pickerI4;
                    break;
                case 4:
                    picker = pickerI5;
                    break;
                case 5:
                    picker = pickerI6;
                    break;
                // Digits above the sixth integer place have no picker and are not shown.
                default:
                    picker = null;
            }
            if (picker != null)
                picker.setValue(dig);
            valInt = valInt / 10L;
            currentDigit++;
        }
    }
    public final void updateValue() {
        // Truncates the magnitude to thousandths, keeping the sign; the +0.1 absorbs floating
        // error below a whole thousandth. For example, 2.5004 gives floor(2500.4 + 0.1) = 2500, so
        // the value becomes 2.5, and -2.5004 becomes -2.5.
        value = Math.signum(value) * (Math.floor(Math.abs(value) * 1000 + 0.1)) / 1000;
        // Separators and spaces from the formatter are normalised so the text parses back; setText
        // fires onValueChanged, which reparses value from this text and redraws the pickers.
        editValue.setText(Log.formatDoubleTrimZeros(value).replace(',', '.').replaceAll("\\s", ""));
        updateTextFields();
    }
}
