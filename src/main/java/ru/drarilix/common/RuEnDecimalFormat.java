/*
 * A DecimalFormat whose parse accepts both 1,234.56 and 1.234,56, treating whichever separator
 * comes last as the decimal point.
 */
package ru.drarilix.common;

import androidx.annotation.NonNull;

import java.text.DecimalFormat;
import java.text.ParseException;

public final class RuEnDecimalFormat extends DecimalFormat {
    @Override
    public Number parse(@NonNull String text) throws ParseException {
        // For example, in "1.234,56" the comma comes last, so the dots are removed. The resulting
        // "1234,56" gets a dot instead if the format uses '.' as its decimal separator.
        if (text.lastIndexOf('.') > text.lastIndexOf(','))
            text = text.replace(",", "");
        else
            text = text.replace(".", "");

        char d = getDecimalFormatSymbols().getDecimalSeparator();
        switch (d) {
            case ',':
                text = text.replace('.', ',');
                break;
            case '.':
                text = text.replace(',', '.');
                break;
        }
        return super.parse(text);
    }
}
