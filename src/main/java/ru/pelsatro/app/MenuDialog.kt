package ru.pelsatro.app

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.LogClickListener
import ru.drarilix.common.preferences.PreferenceViewItem
import ru.drarilix.print.printer_driver.PrinterDriver

/**
 * A dialog listing menu items (the main form's trade and data-exchange menus): a click runs the
 * item's listener and starts its intent when the item is enabled. [dlg] holds the dialog.
 * Built with no arguments it is a settings row (the printer settings' driver row): [dlg] holds
 * the shown object and [context] the settings screen.
 */
class MenuDialog() : PreferenceViewItem {
    @JvmField var context: Context? = null
    @JvmField var dlg: Any? = null

    constructor(context: Context, title: String, items: Array<DrariLixMenuItem>) : this() {
        this.context = context
        val adapter = MenuItemsAdapter(context, 0, items.toList())
        dlg = AlertDialog.Builder(context)
            .setTitle(title)
            .setAdapter(adapter) { dialog, which ->
                val item = items[which]
                if (!item.isEnabled) return@setAdapter
                item.onMenuItemClick(item)
                item.intent?.let { context.startActivity(Intent(it)) }
                dialog.dismiss()
            }
            .create()
    }

    override fun getView(): View {
        val view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, null)
        view.findViewById<TextView>(android.R.id.text1).text = dlg?.toString() ?: ""
        return view
    }

    /**
     * The settings row: a choice of the printer drivers, built like the stored one through their
     * Context constructor; the chosen one goes to the screen through [LogClickListener] 12.
     */
    override fun onClick() {
        val current = dlg as? PrinterDriver ?: return
        val drivers = DRIVERS.map {
            Class.forName(it).getConstructor(Context::class.java).newInstance(context) as PrinterDriver
        }.toTypedArray()
        AlertDialog.Builder(context!!)
            .setTitle(R.string.printer)
            .setSingleChoiceItems(drivers.map { it.toString() }.toTypedArray(),
                drivers.indexOfFirst { it.javaClass == current.javaClass }) { dialog, which ->
                LogClickListener(this, 12, drivers).onClick(dialog, which)
                dialog.dismiss()
            }
            .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    companion object {
        /** The printer drivers a user can choose, by class name (the package's drivers with a name). */
        val DRIVERS = arrayOf(
            "ru.drarilix.print.printer_driver.ImagePrinter",
            "ru.drarilix.print.printer_driver.PdfPrinter",
            "ru.drarilix.print.printer_driver.AndroidPrinter",
            "ru.drarilix.print.printer_driver.EpsonEscPos203",
            "ru.drarilix.print.printer_driver.HCCTech"
        )
    }
}
