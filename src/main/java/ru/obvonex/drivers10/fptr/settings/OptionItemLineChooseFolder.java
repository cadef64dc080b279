/*
 * A folder option whose path text is in edit and returned as its value; enable sets whether its
 * field is editable.
 */
package ru.obvonex.drivers10.fptr.settings;

public final class OptionItemLineChooseFolder extends OptionItem {
    public String edit;
    public Boolean enable;

    public OptionItemLineChooseFolder(String name, String text, String textHint) {
        super(name, text, textHint);
    }


    @Override
    public final String getValueAsString() {
        return edit;
    }
}
