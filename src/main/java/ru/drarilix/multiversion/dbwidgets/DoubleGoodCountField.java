/*
 * Formats two optional quantities of a good as "first|second" for display, with "-" for a missing
 * side. The result is computed on the first toString call and cached, so later field changes show
 * only after resultFormatted is reset to false.
 */
package ru.drarilix.multiversion.dbwidgets;

import ru.drarilix.common.Formatter;

import ru.drarilix.multiversion.Globals;
import ru.drarilix.multiversion.dbobjects.Good;
import ru.drarilix.multiversion.dbobjects.GoodUnit;

public final class DoubleGoodCountField {
    public Double count1;
    public Double count2;
    public GoodUnit Unit;
    public boolean ShowUnit;
    public Good good;
    public boolean baseCount;
    public boolean ShowZero;

    public String result;
    public boolean resultFormatted = false;

    @Override
    public final String toString() {
        if (!resultFormatted) {
            resultFormatted = true;

            // Both counts null gives an empty string, not "-|-".
            if (count1 == null && count2==null)
                result = "";
            else
            {
                String s1="-",s2;

                if (count1 != null) {
                    // Non-base counts are scaled by the unit coefficient, e.g. count1=2 with a
                    // coefficient of 6 passes 12 to the formatter; with no unit the factor is 1.
                    double v = (baseCount) ? count1 : count1 * ((Unit != null) ? Unit.get_coef() : 1.0d);

                    s1 = Formatter.formatGoodBaseCount(v, good, Unit, ShowUnit, true, Globals.CurrentDatabase.showRestAsUpSht());
                }

                if (count2 != null) {
                    double v = (baseCount) ? count2 : count2 * ((Unit != null) ? Unit.get_coef() : 1.0d);

                    s2 = Formatter.formatGoodBaseCount(v, good, Unit, ShowUnit, true, Globals.CurrentDatabase.showRestAsUpSht());
                } else s2 = "-";

                result = s1 + "|" + s2;

                // This compares the formatted text exactly, so it depends on the formatter
                // printing zero as "0".
                if (!ShowZero && result.equals("0|0"))
                    result = "";
            }
        }

        return result;
    }
}
