package ru.drarilix.common

import android.content.Context
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Calendar
import java.util.Date
import kotlin.math.truncate
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.Countable
import ru.drarilix.multiversion.database.GoodRest
import ru.drarilix.multiversion.database.Many
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.documents.DrariLixContext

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

        // The date and number forms of Log, under the names the screens call them by.
        @JvmStatic fun formatDoubleTrimZeros(value: Double): String = Log.formatDoubleTrimZeros(value)
        @JvmStatic fun formatDoubleToServer(value: Double): String = Log.formatDoubleToServer(value)
        @JvmStatic fun formatDate(date: Date): String = Log.formatDate(Globals.context, date)
        @JvmStatic fun formatDate(context: Context, date: Date): String = Log.formatDate(context, date)
        @JvmStatic fun formatDateLong(context: Context, date: Date): String = Log.formatDateLong(context, date)
        @JvmStatic fun formatDateTime(date: Date): String = Log.formatDateTime(Globals.context, date)
        @JvmStatic fun formatDateTime(context: Context, date: Date): String = Log.formatDateTime(context, date)
        @JvmStatic fun DateToServerString(date: Date): String = Log.DateToServerString(date)
        @JvmStatic fun DateTimeToServerString(date: Date): String = Log.DateTimeToServerString(date)
        @JvmStatic fun DateTimeToServerString(date: Calendar): String = Log.DateTimeToServerString(date)
        @JvmStatic fun ServerDateToDateTime(stringDate: String): Date = Log.ServerDateToDateTime(stringDate)

        /** A sum in the context's locale and currency, as Log.formatSum gives it. */
        @JvmStatic
        fun formatSum(context: DrariLixContext, sum: Double, showZero: Boolean, showCurrencySign: Boolean): String =
            Log.formatSum(context.locale, context.currency, sum, showZero, showCurrencySign)

        /** A sum in whole units of the context's locale, grouped, with the currency sign if withCurrency. */
        @JvmStatic
        fun formatSumWithoutCents(context: DrariLixContext, value: Double, withCurrency: Boolean): String {
            val format = NumberFormat.getNumberInstance(context.locale).apply { maximumFractionDigits = 0 }
            return format.format(value) + if (withCurrency) " " + context.currency.symbol else ""
        }

        /** A count in the unit, e.g. "3 box", or the bare number. */
        @JvmStatic
        fun formatCount(count: Double, unit: GoodUnit, withUnit: Boolean): String =
            Log.formatDoubleTrimZeros(count) + if (withUnit) " " + unit.Descr else ""

        /**
         * A count given in base units, shown in the unit (withUnit) or as the base number. asPacks
         * shows whole units and the pieces left over ("2 box 3 pcs"); withBase adds the base count
         * in brackets.
         */
        @JvmStatic
        fun formatGoodBaseCount(baseCount: Double, good: Good, unit: GoodUnit?, withUnit: Boolean, withBase: Boolean, asPacks: Boolean): String {
            if (!withUnit || unit == null) return Log.formatDoubleTrimZeros(baseCount)
            val coef = unit._coef.takeIf { it > 0.0 } ?: 1.0
            if (coef == 1.0) return Log.formatDoubleTrimZeros(baseCount) + " " + unit.Descr
            val baseName = good.baseUnit.Descr
            if (asPacks) {
                val packs = truncate(baseCount / coef)
                val pieces = baseCount - packs * coef
                return Log.formatDoubleTrimZeros(packs) + " " + unit.Descr +
                        if (pieces != 0.0) " " + Log.formatDoubleTrimZeros(pieces) + " " + baseName else ""
            }
            val text = Log.formatDoubleTrimZeros(baseCount / coef) + " " + unit.Descr
            return if (withBase) text + " (" + Log.formatDoubleTrimZeros(baseCount) + " " + baseName + ")" else text
        }

        /** A rest: Countable as a count, Many as the word for many, Uncountable (or none) as nothing. */
        @JvmStatic
        fun formatGoodBaseCount(context: Context, rest: GoodRest?, good: Good, unit: GoodUnit?, withUnit: Boolean, withBase: Boolean, asPacks: Boolean): String =
            when (rest) {
                is Countable -> formatGoodBaseCount(rest.rest, good, unit, withUnit, withBase, asPacks)
                is Many -> context.getString(R.string.rest_many_core)
                else -> ""
            }
    }
}
