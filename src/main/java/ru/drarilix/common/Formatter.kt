package ru.drarilix.common

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

abstract class Formatter {
    companion object {
        /**
         * At most two decimals, '.' separator, no grouping: 1234.567 -> "1234.57", 3.0 -> "3", 0.5
         * -> ".5".
         */
        val formatSum: DecimalFormat by lazy {
            DecimalFormat(
                "#.##",
                DecimalFormatSymbols().apply {decimalSeparator = '.' }).apply{ isGroupingUsed = false}
        }

        // Matches every character that cannot be part of a number
        val reDoubleChars: Regex by lazy {"[^0-9.,-]".toRegex()}
    }
}
