/*
 * Binds an array of control tape items to list rows. Each row shows the operation text with a
 * formatted sum, and the date below it. Taps on a row are forwarded through the clicked emitter
 * with that row's holder.
 */
package ru.drarilix.print.fr_driver.webkassa

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Currency
import java.util.Locale
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.EventEmitter
import ru.drarilix.common.Log

class ControlTapeAdapter(val locale: Locale?, val currency: Currency?, val items: Array<ResControlTapeItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    val clicked = EventEmitter<ViewHolder>()

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns this ViewHolder type.
        val viewHolder = holder as ViewHolder
        val item = items[position]

        val sum = Log.formatSum(locale, currency, item.Sum, true, true)

        val view = viewHolder.view
        view.findViewById<TextView>(android.R.id.text1).text = item.OperationTypeText + " $sum"
        // text1 and text2 must exist in the inflated control_tape_item layout, or findViewById
        // returns null here.
        view.findViewById<TextView>(android.R.id.text2).text = item.Date.toString()

        // Set again on every bind, because recycled views would otherwise keep the listener for an
        // earlier position.
        view.setOnClickListener { clicked.emit(viewHolder) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.control_tape_item, parent, false)
        return ViewHolder(view)
    }
}
