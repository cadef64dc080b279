package ru.obvonex.drivers10.fptr.settings;

public abstract class OptionItem {
    public final String name;
    public final String text;
    public final String textHint;
    public int type;

    public abstract String getValueAsString();

    /** The item kind's ordinal: types are numbered from 1 (1 text ... 7 header), ordinals from 0. */
    public static int ordinal(int type) {
        return type - 1;
    }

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
