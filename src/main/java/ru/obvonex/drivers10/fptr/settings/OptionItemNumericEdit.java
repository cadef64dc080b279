/*
 * Holds a numeric field's text in edit and returns it unchanged as the value, without parsing it.
 */
package ru.obvonex.drivers10.fptr.settings;

public final class OptionItemNumericEdit extends OptionItem {
    public String edit;

    @Override
    public final String getValueAsString() {
        return edit;
    }

    public OptionItemNumericEdit(String name, String text, String textHint) {
        super(name, text, textHint);
    }
}
