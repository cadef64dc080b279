/*
 * Edits the printer driver and printer channel in a list screen. onCreate loads both from
 * PrintAppPreferences and builds a ListView whose clicks go to the item at that position. render
 * replaces the rows whenever state changes. Activity results are forwarded to every row before
 * re-rendering, and finish writes both driver and channel back to preferences.
 */
package ru.drarilix.print

import android.content.Intent
import android.os.Bundle
import android.widget.ListView
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.drarilix.common.CommonMaterialActivity
import ru.drarilix.common.Log
import ru.drarilix.common.preferences.PreferenceViewItem
import ru.drarilix.common.preferences.PreferencesAdapter
import ru.drarilix.print.io.PrinterFileInterface
import ru.drarilix.print.io.PrinterInterface
import ru.drarilix.print.printer_driver.ImagePrinter
import ru.drarilix.print.printer_driver.PdfPrinter
import ru.drarilix.print.printer_driver.PrinterDriver
import ru.pelsatro.app.MenuDialog

class PrinterSettingsActivity : CommonMaterialActivity() {
    lateinit var viewList: ListView
    /**
     * PrinterInterfaceTypeItem can replace this at runtime. finish saves whichever channel is
     * current at that time.
     */
    lateinit var printerInterface: PrinterInterface
    lateinit var printerDriver: PrinterDriver
    lateinit var items:Array<PreferenceViewItem>

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The password check runs in a coroutine on the main dispatcher, so the rest of onCreate
        // builds the screen without waiting for it. A failed check calls finish, which also saves
        // settings.
        lifecycleScope.launch(Dispatchers.Main) {
            val passwordPre = intent.getStringExtra("Password")
            val passwordOk = Log.checkPassword(this@PrinterSettingsActivity, passwordPre)
            if (!passwordOk)
                finish()
        }
        with(PrintAppPreferences(0, this, true)) {
            printerDriver = getPrinterDriver(this@PrinterSettingsActivity)
            printerInterface = getPrinterInterface(this@PrinterSettingsActivity)
            (printerInterface as? PrinterFileInterface)?.apply {
                printerDriver.let {
                    if (it is ImagePrinter) {
                        this.filePath = PrinterFileInterface.getDefaultFilePrinterFilePath(this@PrinterSettingsActivity, "png")
                    } else if (it is PdfPrinter) {
                        this.filePath = PrinterFileInterface.getDefaultFilePrinterFilePath(this@PrinterSettingsActivity, "pdf")
                    } else {
                        this.filePath = PrinterFileInterface.getDefaultFilePrinterFilePath(this@PrinterSettingsActivity, "pdf")
                    }
                }
            }
        }
        viewList = ListView(this)
        // position indexes the current items array, which render replaces together with the
        // adapter.
        viewList.setOnItemClickListener { _, _, position, _ ->
            items[position].onClick()
        }
        render()
        setContentView(viewList)
    }

    public override fun finish() {
        with(PrintAppPreferences(0, this, true)) {
            // Both are saved before super.finish, on every finish path.
            printerDriver.save(this)
            printerInterface.save(this)
        }
        super.finish()
    }

    /**
     * New row objects are created on each call so they capture the current driver and channel.
     */
    fun render() {
        items = arrayOf(
            MenuDialog().also { it.context = this; it.dlg = printerDriver },
            PrinterInterfaceTypeItem(this, printerDriver, printerInterface, 0),
            PrinterInterfaceTypeItem(this, printerDriver, printerInterface, 1),
            TestPageItem(this, printerDriver, printerInterface)
        )
        viewList.adapter = PreferencesAdapter(
            items
        )
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every row receives every result, and each row decides by its role and the request code
        // whether to act.
        items.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
        // Re-rendering shows any settings description changed by the result.
        render()
    }
}
