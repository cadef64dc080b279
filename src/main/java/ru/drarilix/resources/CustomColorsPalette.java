/*
 * Immutable value holder for one widget background color, stored as a packed long, with equality,
 * hashing and text all based on that single field.
 */
package ru.drarilix.resources;

import androidx.compose.ui.graphics.Color;

import kotlin.ULong;

public final class CustomColorsPalette {
    public final long colorWidgetBackground;

    public CustomColorsPalette(long colorWidgetBackground) {
        this.colorWidgetBackground = colorWidgetBackground;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(colorWidgetBackground);
    }

    @Override
    public final String toString() {
        // Prints the raw long in hex, for example 255 gives ff; a negative value prints all 16 hex
        // digits of its two's complement.
        return "CustomColorsPalette(colorWidgetBackground=" + Long.toHexString(colorWidgetBackground) + ")";
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CustomColorsPalette)) {
            return false;
        }
        CustomColorsPalette customColorsPalette = (CustomColorsPalette) obj;
        long other = customColorsPalette.colorWidgetBackground;
        // Equality compares only the stored long, matching hashCode, so two palettes with the same
        // value are interchangeable as map keys.
        return this.colorWidgetBackground == other;
    }
}
