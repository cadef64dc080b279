package com.huawei.hms.hatool

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.preferences.PreferenceViewItem
import ru.drarilix.print.FRSettingsActivity
import ru.drarilix.print.fr_driver.FRDriver
import ru.drarilix.print.fr_driver.NoFR

/**
 * The driver row of the fiscal register settings: shows the current driver and lets the user pick
 * another. Drivers are built like the stored one, through a public constructor taking a Context.
 */
class FRDriverItem(val activity: FRSettingsActivity, val frDriver: FRDriver) : PreferenceViewItem {
    override fun getView(): View {
        val view = activity.layoutInflater.inflate(android.R.layout.simple_list_item_2, null)
        view.findViewById<TextView>(android.R.id.text1)!!.setText(R.string.frSettings)
        view.findViewById<TextView>(android.R.id.text2)!!.text = name(frDriver)
        return view
    }

    private fun name(d: FRDriver): String =
        if (d is NoFR) activity.getString(R.string.noCashRegister) else d.toString()

    override fun onClick() {
        val drivers = DRIVERS.mapNotNull {
            try {
                if (it == NoFR::class.java.name) NoFR(activity)
                else Class.forName(it).getConstructor(Context::class.java).newInstance(activity) as FRDriver
            } catch (e: Throwable) {
                null
            }
        }
        val names = drivers.map { name(it) }.toTypedArray()
        AlertDialog.Builder(activity)
            .setTitle(R.string.frSettings)
            .setSingleChoiceItems(names, drivers.indexOfFirst { it.javaClass == frDriver.javaClass }) { dialog, which ->
                val d = drivers[which]
                d.init(activity, activity.frInterface, null)
                activity.frDriver = d
                dialog.dismiss()
                activity.render()
            }
            .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    companion object {
        /** The register drivers a user can choose, by class name. */
        val DRIVERS = arrayOf(
            "ru.drarilix.print.fr_driver.NoFR",
            "ru.drarilix.print.fr_driver.AtollFPrint11",
            "ru.drarilix.print.fr_driver.ShtrihM",
            "ru.drarilix.print.fr_driver.DatecsCmp10m"
        )
    }
}
