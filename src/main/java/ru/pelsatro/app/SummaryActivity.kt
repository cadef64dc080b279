package ru.pelsatro.app

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import java.util.Calendar
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.DrariLixMaterialActivity
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.documents.DocInfoFactory

/**
 * Day summary (the main form's "day report"): for each kind of document, how many the agent made
 * today, how many of them are not sent yet, and their total sum where the document has one.
 */
open class SummaryActivity : DrariLixMaterialActivity() {

    open fun getDocInfoFactory(): DocInfoFactory = ru.pelsatro.documents.DocInfoFactory()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.dayReport)
        val list = ListView(this)
        setContentView(list)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, summaryLines())
    }

    /** One line a document kind that has documents today. */
    fun summaryLines(): List<String> {
        val params = Globals.CurrentDatabase ?: return emptyList()
        val db = params.Database ?: return emptyList()
        val from = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        }
        val to = (from.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1) }
        val lines = ArrayList<String>()
        for (info in getDocInfoFactory().getAll(params)) {
            val table = info.HeaderTable
            val sum = if (table.Fields.containsKey("Sum")) "SUM(Sum)" else "0"
            val sent = if (table.Fields.containsKey("Sent")) "SUM(CASE WHEN Sent THEN 0 ELSE 1 END)" else "0"
            db.rawQuery(
                "SELECT COUNT(*), $sent, $sum FROM ${table.Name} WHERE ID>0 AND Date>=? AND Date<?",
                arrayOf(from.timeInMillis.toString(), to.timeInMillis.toString())
            ).use { c ->
                if (c.moveToFirst() && c.getInt(0) > 0) {
                    lines.add(
                        "${info.Descr}: ${c.getInt(0)}, ${getString(R.string.notSent)} ${c.getInt(1)}" +
                            if (sum == "0") "" else ", ${String.format("%.2f", c.getDouble(2))}"
                    )
                }
            }
        }
        return lines
    }
}
