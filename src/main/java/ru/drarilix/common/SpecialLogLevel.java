/*
 * A java.util.logging level with a caller-chosen name and value, localized through the standard
 * logging resource bundle.
 */
package ru.drarilix.common;

import java.util.logging.Level;

@SuppressWarnings("serial")
public final class SpecialLogLevel extends Level {

    public SpecialLogLevel(String name, int value) {
        super(name, value, "sun.util.logging.resources.logging");
    }

}
