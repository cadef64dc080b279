/*
 * An option holding a device address in deviceAddr and returning it as its value; the type stays
 * the base 1.
 */
package ru.obvonex.drivers10.fptr.settings;

public final class OptionItemDevice extends OptionItem {
    public String deviceAddr;

    @Override
    public final String getValueAsString() {
        return deviceAddr;
    }

    public OptionItemDevice(String name, String text, String textHint) {
        super(name, text, textHint);
    }
}
