package ru.obvonex.drivers10.fptr.settings;

public abstract class OptionItem {
    public final String name;
    public final String text;
    public final String textHint;
    public int type;

    public abstract String getValueAsString();

    /**
     * Subclasses overwrite type where they need to, and 1 remains for those that do not.
     */
    public OptionItem(String aName, String aText, String aTextHint) {
        name = aName;
        this.type = 1;
        text = aText;
        textHint = aTextHint;
    }
}
