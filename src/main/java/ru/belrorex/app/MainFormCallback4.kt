/*
 * Routes menu clicks from several screens through one listener class; classId picks the branch and
 * target is cast to the screen that branch expects. Id 0 opens a MainForm's data-exchange dialog,
 * 1 opens a photo, and 2 onward switch a document or goods screen to its list view mode. Every
 * branch returns true, so each click counts as handled.
 */
package ru.belrorex.app

import android.app.Dialog
import android.view.MenuItem
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.photo.AsyncImageView
import ru.drarilix.multiversion.photo.ImageHolder
import ru.pelsatro.app.MenuDialog
import ru.pelsatro.documents.AnketaActivity
import ru.pelsatro.documents.BuyActivity
import ru.pelsatro.documents.GoodsActivity
import ru.pelsatro.documents.InventoryActivity
import ru.pelsatro.documents.saleorder.SaleOrderGoods
import ru.belrorex.documents.MovementActivity

/** Menu item click listener; [classId] selects which body runs for [target]. */
class MainFormCallback4(private val classId: Int, private val target: Any) :
    MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (classId) {
            0 -> {
                val form = target as MainForm
                val title = form.getString(R.string.dataExchange)
                val dataExchangeItems = form.getDataExchangeItems()
                (MenuDialog(form, title, dataExchangeItems).dlg as Dialog).show()
                return true
            }
            1 -> {
                val holder = target as ImageHolder
                val imagePath = (holder.binding.photoView as AsyncImageView).imagePath
                // A photo with no image path is ignored, but the click still counts as handled.
                if (imagePath != null) {
                    holder.openPhoto.invoke(imagePath)
                }
                return true
            }
            2 -> {
                val a = target as AnketaActivity
                a.selectViewMode(a.listViewModeController)
                return true
            }
            3 -> {
                val a = target as BuyActivity
                a.selectViewMode(a.listViewModeController)
                return true
            }
            4 -> {
                val a = target as GoodsActivity
                a.selectViewMode(a.listViewModeController)
                return true
            }
            5 -> {
                val a = target as InventoryActivity
                a.selectViewMode(a.listViewModeController)
                return true
            }
            6 -> {
                val a = target as SaleOrderGoods
                a.activity.selectViewMode(a.listViewModeController)
                return true
            }
            7 -> {
                val a = target as ru.belrorex.dbwidgets.GoodsActivity
                // This GoodsActivity switches its view mode through its helper rather than on
                // itself.
                a.helper.selectViewMode(a.listViewModeController)
                return true
            }
            8 -> {
                val a = target as MovementActivity
                a.selectViewMode(a.listViewModeController)
                return true
            }
            else -> {
                val a: SaleOrderGoods = target as ru.belrorex.documents.saleorder.SaleOrderGoods
                a.activity.selectViewMode(a.listViewModeController)
                return true
            }
        }
    }
}
