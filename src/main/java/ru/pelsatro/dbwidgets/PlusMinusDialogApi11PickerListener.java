/*
 * Rebuilds the dialog's number after one digit picker changes. The magnitude is written as
 * fixed-width digits, the digit at the changed picker's position is replaced, and the result is
 * parsed back with the old sign. It then goes to updateValue, which refreshes the text and all
 * pickers.
 */
package ru.pelsatro.dbwidgets;

import android.widget.NumberPicker;

public final class PlusMinusDialogApi11PickerListener implements NumberPicker.OnValueChangeListener {
    private final PlusMinusDialogApi11 dialog;

    public PlusMinusDialogApi11PickerListener(PlusMinusDialogApi11 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        PlusMinusDialogApi11 A = dialog;
        long valInt = Math.round(Math.abs(A.value) * 1000);
        // The leading 1 pads the digits to a fixed width, putting I6..I1 at indexes 1..6 and
        // F1..F3 at 7..9. For example, 12.345 gives "1000012345", and setting I1 to 7 gives
        // "1000017345".
        char[] value = Long.toString(1000000000 + valInt).toCharArray();
        if (picker == A.pickerI6)
            value[1] = Character.forDigit(newVal, 10);
        else if (picker == A.pickerI5)
            value[2] = Character.forDigit(newVal, 10);
        else if (picker == A.pickerI4)
            value[3] = Character.forDigit(newVal, 10);
        else if (picker == A.pickerI3)
            value[4] = Character.forDigit(newVal, 10);
        else if (picker == A.pickerI2)
            value[5] = Character.forDigit(newVal, 10);
        else if (picker == A.pickerI1)
            value[6] = Character.forDigit(newVal, 10);
        else if (picker == A.pickerF1)
            value[7] = Character.forDigit(newVal, 10);
        else if (picker == A.pickerF2)
            value[8] = Character.forDigit(newVal, 10);
        else if (picker == A.pickerF3)
            value[9] = Character.forDigit(newVal, 10);
        // drop the leading helper digit
        value[0] = ' ';
        // Turning the pickers never flips the sign, and a zero value counts as positive. In the
        // example above, " 000017345" parses to 17345, which becomes 17.345.
        double sign = (A.value >= 0) ? 1 : -1;
        A.value = sign * Double.parseDouble(new String(value)) / 1000;
        A.updateValue();
    }
}
