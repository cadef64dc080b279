@file:JvmName("AppTaskIconKt")
package kotlin.enums

import ru.drarilix.catalog.huawei.R

/**
 * App code under the package its callers import (its own JVM name, beside the stdlib's): the icon of
 * a task by its type, which is the table id of the document the task asks for (as the task report
 * screen opens it): 12 sale, 14 order, 16 buy, 18 cash receipt, 19 questionnaire; 35 is a report
 * only, a location check when extra is "GPS".
 */
fun getIconTaskResId(type: Int, extra: String?): Int = when (type) {
    12 -> R.drawable.doc_prodaja
    14 -> R.drawable.doc_zayavka
    16 -> R.drawable.doc_pokupka
    18 -> R.drawable.doc_pko
    19 -> R.drawable.doc_ankets
    35 -> if (extra == "GPS") R.drawable.ic_baseline_location_on else R.drawable.doc_report
    else -> R.drawable.doc_report
}
