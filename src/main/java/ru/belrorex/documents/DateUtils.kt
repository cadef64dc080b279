package ru.belrorex.documents

import java.util.Calendar
import java.util.Date

/** Day bounds for the journal's period print forms. */
object DateUtils {
    /** The start of the date's day (00:00:00.000). */
    @JvmStatic
    fun setTimeToZero(date: Date): Date = dayAt(date, 0, 0, 0, 0)

    /** The last moment of the date's day (23:59:59.999). */
    @JvmStatic
    fun setTimeToMaximum(date: Date): Date = dayAt(date, 23, 59, 59, 999)

    private fun dayAt(date: Date, hour: Int, minute: Int, second: Int, ms: Int): Date = Calendar.getInstance().run {
        time = date
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, second)
        set(Calendar.MILLISECOND, ms)
        time
    }
}
