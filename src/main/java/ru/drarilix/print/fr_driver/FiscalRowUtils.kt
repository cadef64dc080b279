package ru.drarilix.print.fr_driver

import android.content.Context
import okhttp3.ConnectionPool
import ru.drarilix.common.ExpressionEvaluator
import ru.drarilix.common.Log
import ru.drarilix.print.PrintableDocumentCheck

/** Receipt row helpers shared by the fiscal register drivers. */

/** The goods name for a receipt line: the name, then the country of origin and the customs declaration number when given. */
fun String.getGoodFullName(gtd: String, country: String): String {
    var name = this
    if (country.isNotBlank()) name += ", " + country.trim()
    if (gtd.isNotBlank()) name += ", ГТД " + gtd.trim()
    return name
}

/** OKEI unit codes and unit names with their quantity measure (tag 2108). */
private val unitMeasures = mapOf(
    "796" to 0, "163" to 10, "166" to 11, "168" to 12, "004" to 20, "005" to 21, "006" to 22,
    "051" to 30, "053" to 31, "055" to 32, "111" to 40, "112" to 41, "113" to 42, "245" to 50,
    "233" to 51, "359" to 70, "356" to 71, "355" to 72, "354" to 73,
    "шт" to 0, "г" to 10, "кг" to 11, "т" to 12, "см" to 20, "дм" to 21, "м" to 22,
    "мл" to 40, "л" to 41, "сут" to 70, "ч" to 71, "мин" to 72, "с" to 73
)

/** The quantity measure (tag 2108) of a unit named by this text and its unit code; other units: 255 when fractional, else pieces. */
fun String.getUnitCode(unitCode: String, fractional: Boolean): Int =
    unitMeasures[unitCode.trim()] ?: unitMeasures[trim().trimEnd('.').lowercase()] ?: if (fractional) 255 else 0

private fun sumRows(context: Context, doc: PrintableDocumentCheck, take: (ExpressionEvaluator) -> Boolean): Double {
    val ee = ExpressionEvaluator(context)
    doc.onStartDocument(ee, null)
    ee.setVariable(1, "Page", "Number")
    doc.setDocHeaderVariables(ee)
    var sum = 0.0
    for (i in 0 until doc.rowCount) {
        ee.setVariable(i + 1, "Row", "Number")
        doc.setDocRowVariables(i, ee)
        if (take(ee)) sum += ee.getDoubleVariable("Row", "Sum")
    }
    return sum
}

/** The sum of the document's rows. */
fun getDocRowSum(context: Context, doc: PrintableDocumentCheck): Double = sumRows(context, doc) { true }

/** The sum of the document's advance rows (goods named "аванс"). */
fun getDocAdvanceSum(context: Context, doc: PrintableDocumentCheck): Double =
    sumRows(context, doc) { it.getStringVariable("Row", "GoodFullName").lowercase() == "аванс" }

/** A payment is an advance when it has no rows or its rows of the given amount are all advances. */
fun isAdvance(context: Context, doc: PrintableDocumentCheck, amount: Double): Boolean =
    doc.rowCount == 0 || (amount > 0.0 && getDocAdvanceSum(context, doc) >= amount - 0.005)

/**
 * Payment method (tag 1214) of a row, by the rule the ATOL driver applies inline: a good named
 * "аванс" is an advance (3), typeDoc 14 a full prepayment (1), anything else full settlement (4).
 */
fun getCalcMethod(typeDoc: Int, goodName: String): Int =
    if (goodName.lowercase() == "аванс") 3 else if (typeDoc == 14) 1 else 4

/** Progress of an exchange with the fiscal data operator: no screen hands in a listener yet, so it goes to the log. */
fun ConnectionPool?.onProgressChanged(message: String) = Log.logSystemEvent(message)
