package ru.belrorex.documents

// The inner BuyTableAdapter of the 5.5 BuyActivity, moved out of it: it is written against a
// document-row adapter BuyActivity54.ATableAdapter (whose ViewHolder is made before its view),
// a row type AbzRow and row fields purchase, ptrRent, storePurchase and store that no file
// declares, and nothing constructs it: the screen lists its goods with the top-level
// ru.belrorex.documents.BuyTableAdapter. Kept aside, out of the build, inside a stand-in of its
// outer class.
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.documents.AbzRow
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.GoodsTableAdapter.ListViewMode
import ru.pelsatro.documents.BuyActivity as BuyActivity54

internal abstract class BuyActivityAside : BuyActivity54() {
    abstract val showPurchase: Boolean

    inner class BuyTableAdapter : BuyActivity54.ATableAdapter(Doc) {
        inner class BuyViewHolder(listViewMode: ListViewMode, viewType: Int) :
            ATableAdapter.ViewHolder(listViewMode, viewType)

        override fun onBindViewHolder(holder: ViewHolder<out AbzRow>, position: Int) {
            val row = getRow(position) as GoodRow
            holder.setText(R.id.textGood, row.good.Descr)

            holder.setText(R.id.textCount, row.count.formatPlain())
            val vUnit = holder.findViewById(R.id.textUnit)
            if (vUnit != null) {
                vUnit.text = row.unit.Descr
            } else {
                holder.setText(R.id.textUnit2, row.unit.Descr)
            }

            /**
             * A zero or negative price shows blank price and sum instead of zeros.
             */
            if (row.price > 0) {
                holder.setText(R.id.textPrice, row.price.formatMoney())
                holder.setText(R.id.textSum, (row.count * row.price).formatMoney())
            } else {
                holder.setText(R.id.textPrice, "")
                holder.setText(R.id.textSum, "")
            }
            if (!showPurchase) {
                holder.setVisibility(R.id.layoutPurchase, View.GONE)
            } else {
                holder.setVisibility(R.id.layoutPurchase, View.VISIBLE)
                // A NaN purchase hides both the purchase and rent blocks.
                if (row.purchase.isNaN()) {
                    holder.setVisibility(R.id.layoutPurchase, View.GONE)
                    holder.setVisibility(R.id.layoutRent, View.GONE)
                } else {
                    holder.setText(R.id.textPurchase, row.purchase.formatPlain())
                    if (row.purchase > 0.0) {
                        holder.setVisibility(R.id.layoutPurchase, View.VISIBLE)
                        holder.setVisibility(R.id.layoutRent, View.VISIBLE)
                        val rent = row.ptrRent
                        if (rent.isNaN()) {
                            holder.setText(R.id.textRent, "")
                        } else {
                            holder.setText(R.id.textRent, rent.formatMoney())
                            val vRent = holder.getView(R.id.textRent)
                            val stored = row.storePurchase && row.store > 0.0
                            // Yellow marks a rent computed from a purchase that is not backed by a
                            // positive stored value.
                            vRent.setBackgroundColor(if (stored) Color.TRANSPARENT else Color.YELLOW)
                        }
                    } else {
                        // A zero or negative purchase is shown without a rent.
                        holder.setVisibility(R.id.layoutPurchase, View.VISIBLE)
                        holder.setVisibility(R.id.layoutRent, View.GONE)
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<*> {
            // Every ListViewMode must have a layout registered in init, or this throws.
            val layout: Int = listModeViews[listViewMode]!!
            val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            return BuyViewHolder(listViewMode, viewType).init(view)
        }

        /**
         * The count comes from Doc.Table while rows come from GetTableValuesList. Both must hold
         * the same rows in the same order, or positions go out of range or point at the wrong row.
         */
        override fun getItemCount(): Int = Doc.Table.values.size

        private fun getRow(position: Int): AbzRow {
            val list = Doc.GetTableValuesList()
            return list[position]
        }

        override fun getItemId(position: Int): Long {
            // Stable ids come from the row key's hash, so two keys with equal hashes would share
            // an id.
            return getRow(position).key.hashCode().toLong()
        }
    }
}
