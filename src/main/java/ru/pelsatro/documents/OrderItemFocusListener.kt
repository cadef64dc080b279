/*
 * For classId 0, handles focus on the order item's price field: it reports the focused edit to
 * keybMain, and on focus loss rewrites the price from basePrice, replacing whatever was typed with
 * the formatted value. Other ids forward the change to the requisites widget's item listener,
 * passing context_ as the scanner widget.
 */
package ru.pelsatro.documents

import android.view.View
import ru.drarilix.multiversion.dbwidgets.RequisitesWidget
import ru.drarilix.multiversion.dbwidgets.ScannerWidget
import ru.drarilix.multiversion.documents.DrariLixContext
import android.widget.EditText

class OrderItemFocusListener(private val owner: Any, private val context_: Any, val classId: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (classId) {
            0 -> {
                val owner = owner as OrderItemActivity
                val context = context_ as DrariLixContext
                owner.bindingLayout.keybMain!!.onEditFocused(if (hasFocus) view as EditText else null)
                if (!hasFocus) owner.updateEditPrice(context)
            }
            else -> {
                (owner as RequisitesWidget).listenerItemFocusChange?.onFocusChange(context_ as ScannerWidget, hasFocus)
            }
        }
    }
}
