package ru.drarilix.multiversion.documents

import android.content.Intent
import android.view.View
import ru.drarilix.multiversion.Globals

/**
 * Preview of a goods table row (its preview button or a double tap): opens the edition's good card
 * for the row's good and price type. The clicked view's tag is the row's GoodsTableViewHolder.
 */
class PreviewClickListener(private val adapter: GoodsTableAdapter) : View.OnClickListener {
    override fun onClick(v: View) {
        val row = (v.tag as? GoodsTableViewHolder)?.row ?: return
        val context = v.context
        val intent = Intent(context, Class.forName(Globals.getEditionPackage(row.dbParams.version) + ".dbwidgets.GoodActivity"))
        intent.putExtra("GoodId", row.good.Id)
        intent.putExtra("PriceTypeId", row.priceType.Id)
        context.startActivity(intent)
    }
}
