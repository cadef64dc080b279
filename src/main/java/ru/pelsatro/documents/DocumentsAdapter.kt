/*
 * Shows DocItem entries through one adapter that implements both RecyclerView.Adapter and the
 * older ListAdapter, so the same rows can back either kind of list. Both paths build rows with the
 * companion factory and fill them with DocItemHolder.bind against the shared DrariLixContext. A
 * tap passes the row's item to onClick, and a long press first stores the row index in
 * positionContextMenu before the context menu opens.
 */
package ru.pelsatro.documents

import android.database.DataSetObserver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListAdapter

import androidx.recyclerview.widget.RecyclerView

import ru.drarilix.catalog.huawei.R
import ru.drarilix.catalog.huawei.databinding.JournalItem54Binding
import ru.drarilix.multiversion.documents.DrariLixContext

class DocumentsAdapter(
    val contextDrariLix: DrariLixContext,
    val items: MutableList<DocItem>,
    val onClick: (DocItem) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), ListAdapter {

    /**
     * Index of the row last long-pressed; stays -1 until the first long press.
     */
    var positionContextMenu = -1

    companion object {
        fun onCreateViewHolder(parent: ViewGroup): DocItemHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.journal_item_54, parent, false)
            val holder = DocItemHolder(JournalItem54Binding.bind(view))
            // The listener is empty, but registering it still makes the row long-clickable and
            // able to open a context menu, which the long-press handler in onBindViewHolder relies
            // on.
            holder.itemView.setOnCreateContextMenuListener { menu, v, menuInfo ->
            }
            return holder
        }
    }

    override fun areAllItemsEnabled(): Boolean {
        return true
    }

    override fun isEnabled(position: Int): Boolean {
        return true
    }

    override fun getCount(): Int {
        return this.items.size
    }

    override fun getItem(position: Int): Any? {
        return items[position]
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun isEmpty(): Boolean {
        return items.isEmpty()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DocumentsAdapter.onCreateViewHolder(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as DocItemHolder
        val item = items[position]
        itemHolder.bind(contextDrariLix, item)
        itemHolder.itemView.setOnClickListener {
            onClick(items[position])
        }

        itemHolder.itemView.setOnLongClickListener(object :View.OnLongClickListener{
            override fun onLongClick(v: View?): Boolean {
                // Returning false leaves the press unconsumed so the context menu still opens, and
                // the stored index tells later menu handling which row was pressed.
                positionContextMenu=position
                return false
            }

        })
    }

    override fun registerDataSetObserver(observer: DataSetObserver?) {
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver?) {
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Nothing is reused here: each call inflates a fresh row, and parent must not be null.
        val holder = DocumentsAdapter.onCreateViewHolder(parent!!)
        val item = items[position]
        holder.bind(contextDrariLix, item)
        return holder.itemView
    }
}
