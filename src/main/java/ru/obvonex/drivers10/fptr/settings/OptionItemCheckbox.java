/*
 * A check-box option: bChecked starts false, the type is 3, and the value reads as the string true
 * or false.
 */
package ru.obvonex.drivers10.fptr.settings;

public final class OptionItemCheckbox extends OptionItem {
    public boolean bChecked;

    public OptionItemCheckbox(String name, String text, String textHint) {
        super(name, text, textHint);
        bChecked = false;
        this.type = 3;
    }

    @Override
    public final String getValueAsString() {
        return bChecked ? "true" : "false";
    }
}
