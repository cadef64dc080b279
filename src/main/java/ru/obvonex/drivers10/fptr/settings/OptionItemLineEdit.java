/*
 * A single-line text option: type 6 makes the adapter use the line edit layout, and edit is its
 * value.
 */
package ru.obvonex.drivers10.fptr.settings;

public final class OptionItemLineEdit extends OptionItem {
    public String edit;

    public OptionItemLineEdit(String name, String text, String textHint) {
        super(name, text, textHint);
        this.type = 6;
    }


    @Override
    public final String getValueAsString() {
        return edit;
    }
}
