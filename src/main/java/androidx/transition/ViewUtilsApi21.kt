/*
 * Provides View helpers that first try hidden or newer View APIs and fall back when they are
 * missing, along with unrelated static utilities: packing two ints into a Long, a binary search
 * over sorted intervals, tag formatting and working-hours checks across databases. Each View
 * helper keeps its probe result in a companion flag or cached reflection handle. These are shared
 * by every instance, so a single failure or lookup affects all later calls. The working-hours
 * functions open every database returned by DatabaseParams and read start and end Calendars
 * through AgentSettings.
 */
package androidx.transition

import android.database.sqlite.SQLiteDatabase
import android.graphics.Matrix
import android.util.Log
import android.view.View
import androidx.compose.foundation.lazy.layout.IntervalList
import androidx.compose.runtime.collection.MutableVector
import androidx.compose.ui.graphics.vector.ImageVector
import com.huawei.hms.push.AgentSettings
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.Calendar
import java.util.Date
import ru.drarilix.multiversion.database.DatabaseParams

open class AppViewUtilsApi21 {

    open fun transformMatrixToGlobal(view: View, matrix: Matrix) {
        // The flag starts true and is cleared by the first NoSuchMethodError. After that this call
        // does nothing, because there is no fallback for the matrix.
        if (sTryHiddenTransformMatrixToGlobal) {
            try {
                view.transformMatrixToGlobal(matrix);
            } catch (e: NoSuchMethodError) {
                sTryHiddenTransformMatrixToGlobal = false;
            }
        }
    }

    open fun transformMatrixToLocal(view: View, matrix: Matrix) {
        if (sTryHiddenTransformMatrixToLocal) {
            try {
                view.transformMatrixToLocal(matrix);
            } catch (e: NoSuchMethodError) {
                sTryHiddenTransformMatrixToLocal = false;
            }
        }
    }

    /**
     * Once the flag is cleared, this returns the plain alpha instead of the transition alpha.
     */
    open fun getTransitionAlpha(view: View): Float {
        if (sTryHiddenTransitionAlpha) {
            try {
                return view.transitionAlpha;
            } catch (e: NoSuchMethodError) {
                // Not available
                sTryHiddenTransitionAlpha = false;
            }
        }
        return view.alpha;
    }

    /**
     * This shares its flag with getTransitionAlpha, so a failure in either one switches both to
     * the plain alpha property.
     */
    open fun setTransitionAlpha(view: View, alpha: Float) {
        if (sTryHiddenTransitionAlpha) {
            try {
                view.transitionAlpha = alpha;
                return;
            } catch (e: NoSuchMethodError) {
                // Not available
                sTryHiddenTransitionAlpha = false;
            }
        }
        view.alpha = alpha;
    }

    open fun setLeftTopRightBottom(view: View?, left: Int, top: Int, right: Int, bottom: Int) {
        // The lookup runs only once. The fetched flag is set even when the lookup fails, so it is
        // not retried, and a null method makes every later call a no-op.
        if (!sSetFrameFetched) {
            try {
                sSetFrameMethod = View::class.java.getDeclaredMethod(
                    "setFrame", Int::class.java, Int::class.java, Int::class.java, Int::class.java
                );
                sSetFrameMethod?.isAccessible = true;
            } catch (e: NoSuchMethodException) {
                // No such method. This situation will result in a stack trace, but applications
                // are generally still functional.
                Log.i("ViewUtilsBase", "Failed to retrieve setFrame method", e);
            }
            sSetFrameFetched = true;
        }
        if (sSetFrameMethod != null) {
            try {
                sSetFrameMethod?.invoke(view, left, top, right, bottom);
            } catch (e: IllegalAccessException) {
                // Ignore
            } catch (e: InvocationTargetException) {
                // Exceptions thrown inside setFrame are rethrown unchecked with their original
                // cause, while access errors are silently ignored.
                throw RuntimeException(e.cause);
            }
        }
    }

    open fun setTransitionVisibility(view: View, visibility: Int) {
        // The field is looked up once under the same scheme as setFrame, and a null field leaves
        // the flags untouched.
        if (!sViewFlagsFieldFetched) {
            try {
                sViewFlagsField = View::class.java.getDeclaredField("mViewFlags");
                sViewFlagsField?.isAccessible = true;
            } catch (e: NoSuchFieldException) {
                // No such field; the visibility is then left unchanged.
                Log.i("ViewUtilsBase", "fetchViewFlagsField: ");
            }
            sViewFlagsFieldFetched = true;
        }
        if (sViewFlagsField != null) {
            try {
                // Replace only the visibility bits (0xC) of the view flags.
                val flags: Int = sViewFlagsField!!.getInt(view);
                // For example, flags 0x400C with visibility 4 (INVISIBLE) gives 0x4000 or 4 =
                // 0x4004. The argument itself is not masked.
                sViewFlagsField?.setInt(view, visibility or (flags and 0xC.inv()));
            } catch (e: IllegalAccessException) {
                // Ignore
            }
        }
    }

    companion object {
        @JvmField
        var _radioButtonUnchecked: ImageVector? = null

        @JvmField
        var sSetFrameFetched = false;

        @JvmField
        var sSetFrameMethod: Method? = null;

        @JvmField
        var sTryHiddenTransformMatrixToGlobal = true;

        @JvmField
        var sTryHiddenTransformMatrixToLocal = true;

        @JvmField
        var sTryHiddenTransitionAlpha = true;

        @JvmField
        var sViewFlagsField: Field? = null;

        @JvmField
        var sViewFlagsFieldFetched = false;

        @JvmStatic
        fun IntSize(width: Int, height: Int): Long {
            // Width goes into the high 32 bits and height into the low 32. Height is masked so
            // that a negative value cannot sign-extend over the width. For example, (2, 3) gives
            // 0x0000000200000003, and (2, -1) gives 0x00000002FFFFFFFF.
            val uWidth = width.toLong()
            val uHeight = height.toLong()
            return uWidth.shl(32) or (uHeight and 0xFFFFFFFFL)
        }

        /**
         * Finds the index of the interval containing [index]; the intervals are sorted by start index.
         */
        @JvmStatic
        fun binarySearch(index: Int, vector: MutableVector<IntervalList.Interval<*>>): Int {
            // For an empty vector, the loop never runs and 0 is returned. Trace with starts [0, 5,
            // 10] and index 7: middle 1 has start 5, which is below 7, so left becomes 2. Start 10
            // is greater than 7, so left becomes 1 and the search stops, returning 1.
            var right = vector.size - 1
            var left = 0
            while (left < right) {
                val middle = (right - left) / 2 + left
                val startIndex = vector[middle].startIndex
                if (startIndex != index) {
                    if (startIndex >= index) {
                        right = middle - 1
                        continue
                    }
                    left = middle + 1
                    // If index lies before the next interval's start, middle is the containing
                    // interval. The search falls through to take it.
                    if (index >= vector[left].startIndex) {
                        continue
                    }
                }
                left = middle
                break
            }
            return left
        }

        @JvmStatic
        fun compositeTag(pid: Int, tid: Int, tag: String?): String = "($pid|$tid)$tag"

        @JvmStatic
        fun isWorkTime(time: Date) : Boolean {
            // A null preference list throws. Each database is opened in turn, any exception skips
            // that database, and the loop stops at the first match. With no matching database the
            // result is false.
            val cursor = DatabaseParams.getAllDatabasePreferences()!!
            var result = false
            for (params in cursor) {
                try {
                    params.OpenDatabase()
                    val db: SQLiteDatabase = params.Database!!
                    if(isWorkTime(db, time))
                        result = true
                } catch (e: Exception) {}
                if(result)
                    break
            }
            return result
        }

        @JvmStatic
        fun isWorkTime(db: SQLiteDatabase?, time: Date): Boolean {
            // A missing start or end counts every time as working time. Only hour and minute are
            // compared, so the date part is ignored.
            val workStart = AgentSettings.getWorkTimeStart(db) ?: return true
            val workEnd = AgentSettings.getWorkTimeEnd(db) ?: return true
            val cal = Calendar.getInstance()
            cal.time = time
            val timeMinutes = cal.run { get(Calendar.HOUR_OF_DAY)*60 + get(Calendar.MINUTE) }
            val startMinutes = workStart.run { get(Calendar.HOUR_OF_DAY)*60 + get(Calendar.MINUTE) }
            val endMinutes = workEnd.run { get(Calendar.HOUR_OF_DAY)*60 + get(Calendar.MINUTE) }
            // The range is half-open. With start 9:00 (540) and end 18:00 (1080), 17:59 (1079)
            // matches and 18:00 does not.
            if(startMinutes <= timeMinutes && timeMinutes < endMinutes)
                return true
            return false
        }

        @JvmStatic
        fun getWorkTimeStartEnd() : Pair<Date?,Date?> {
            // Unlike isWorkTime, exceptions from opening a database propagate to the caller here.
            val cursor = DatabaseParams.getAllDatabasePreferences()
            val s = mutableListOf<Pair<Date,Date>>()
            cursor.forEach {
                var left: Date? = null
                var right: Date? = null
                it.OpenDatabase()
                var db: SQLiteDatabase = it.Database!!
                AgentSettings.getWorkTimeStart(db)?.let { t ->
                    left = t.time
                }
                db = it.Database!!
                AgentSettings.getWorkTimeEnd(db)?.let { t ->
                    right = t.time
                }
                // A database contributes only when both its start and end are set.
                if(left != null && right != null) {
                    s.add((left!! to right!!))
                }
            }
            // This returns the earliest start and latest end as full timestamps, comparing dates
            // as well as time of day. With no database having both values, it returns null to
            // null.
            val min = if(s.isEmpty()) null else s.map { it.first }.minOrNull()
            val max = if(s.isNullOrEmpty()) null else s.map { it.second }.maxOrNull()
            return min to max
        }

    }
}
