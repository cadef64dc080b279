/*
 * Shows each mark code from the model's labels array as one row, parsing it with MarkCodeParser
 * and showing its string form in the row's text view. The row count is read from the labels array
 * at call time, so the adapter must be notified whenever labels changes.
 */
package ru.belrorex.documents.orderitem

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.barcode.MarkCodeParser

class SeriesRowAdapter(
    private val model: OrderItemActivity2Model,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class SeriesViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val textLabel: TextView = view.findViewById(R.id.tvseries)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only to supply layout params.
        return SeriesViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_series, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with (holder as SeriesViewHolder) {
            // Position is expected to be within the size that getItemCount reported; a null array
            // parses an empty string.
            textLabel.text = MarkCodeParser.parseMarkCode(model.labels.value?.let { it[position] } ?: "").toString()
        }
    }

    override fun getItemCount(): Int {
        // A null labels array yields zero rows.
        return model.labels.value?.size ?: 0
    }

}
