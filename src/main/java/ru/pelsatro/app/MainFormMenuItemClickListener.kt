/*
 * Opens a MenuDialog when a main-form menu item is clicked, with classId choosing the dialog. Id 0
 * shows trade items under the trade caption, and every other id shows data-exchange items. Every
 * branch builds a new dialog per click and returns true, so the click counts as consumed.
 */
package ru.pelsatro.app

import android.app.Dialog
import android.view.MenuItem

import ru.drarilix.catalog.huawei.R

class MainFormMenuItemClickListener(private val form: MainForm, private val classId: Int) :
    MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (classId) {
            0 -> {
                val caption = form.getString(R.string.trade)
                val menuDialog = MenuDialog(form, caption, form.getTradeItems())
                (menuDialog.`dlg` as Dialog).show()
                return true
            }
            1 -> {
                val caption = form.getString(R.string.dataExchange)
                val menuDialog = MenuDialog(form, caption, form.getDataExchangeItems())
                (menuDialog.`dlg` as Dialog).show()
                return true
            }
            else -> {
                val caption = form.getString(R.string.dataExchange)
                val menuDialog = MenuDialog(form, caption, form.getDataExchangeItems())
                (menuDialog.`dlg` as Dialog).show()
                return true
            }
        }
    }
}
