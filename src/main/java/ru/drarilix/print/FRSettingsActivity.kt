/*
 * Hosts the printer settings screen: it loads the stored driver and channel from
 * PrintAppPreferences, shows four PreferenceViewItem rows in a ListView, and writes both back when
 * the screen closes. Row clicks and activity results are passed to the items, which may replace
 * the channel and then call render to rebuild the list. The password from the launching intent is
 * checked in a main-thread coroutine, and a failed check closes the screen.
 */
package ru.drarilix.print

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.ListView
import androidx.lifecycle.lifecycleScope
import androidx.appcompat.app.AlertDialog
import com.huawei.hms.hatool.FRDriverItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.CommonMaterialActivity
import ru.drarilix.common.Log
import ru.drarilix.common.preferences.PreferenceViewItem
import ru.drarilix.common.preferences.PreferencesAdapter
import ru.drarilix.print.fr_driver.FRDriver
import ru.drarilix.print.fr_driver.NoFR
import ru.drarilix.print.io.PrinterInterface

class FRSettingsActivity : CommonMaterialActivity() {

    lateinit var viewList: ListView
    lateinit var items: Array<PreferenceViewItem>
    lateinit var frDriver: FRDriver
    lateinit var frInterface: PrinterInterface

    /**
     * A NoFR driver is stored as null, so on the next start getFRDriver returns null and onCreate
     * falls back to a new NoFR.
     */
    override fun finish() {
        val preferences = PrintAppPreferences(0, this, true)
        if (frDriver is NoFR)
            preferences.setFRDriver(null)
        else
            frDriver.save(preferences)
        frInterface.save(preferences)
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Every item receives every result and decides by its own classId and request code whether
        // to act on it; the list is then rebuilt so the rows show the new values.
        for (item in items)
            item.onActivityResult(requestCode, resultCode, intent)
        render()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch(Dispatchers.Main) {
            val password = intent.getStringExtra("Password")
            if (!Log.checkPassword(this@FRSettingsActivity, password)) finish()
        }
        val preferences = PrintAppPreferences(0, this, true)
        // Falling back to NoFR keeps frDriver from ever being left uninitialised, and init runs
        // before render so the rows are built from an initialised driver.
        frDriver = preferences.getFRDriver(this) ?: NoFR(this)
        frInterface = preferences.getFRInterface(this)
        frDriver.init(this, frInterface, preferences)
        // The click position indexes into items, so the adapter must always be built from the same
        // array that render stores.
        viewList = ListView(this).apply { setOnItemClickListener { _, _, position, _ -> items[position].onClick() } }
        render()
        setContentView(viewList)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 2 is handled: the first denied permission opens a non-cancelable
        // dialog offering this app's system details page, which also closes this screen, or a
        // cancel that just dismisses it; the loop then stops.
        if (requestCode == 2) {
            for (res in grantResults)
                if (res != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder(this).apply {
                        setMessage(R.string.error_permissions)
                        setCancelable(false)
                        setPositiveButton(R.string.settings) { _, _ ->
                            startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(
                                Uri.fromParts("package", packageName, null)))
                            finish()
                        }
                        setNegativeButton(R.string.cancel) { _, _ -> }
                        show()
                    }
                    return
                }
        }
    }

    fun render() {
        // New items are created on every call, so changes made through the items appear only after
        // render; classIds 2, 1 and 0 give the channel choice, channel settings and driver
        // settings rows, in that order.
        items = arrayOf(
            FRDriverItem(this, frDriver),
            FRSettingsItem(this, frDriver, frInterface, 2),
            FRSettingsItem(this, frDriver, frInterface, 1),
            FRSettingsItem(this, frDriver, frInterface, 0)
        )
        viewList.adapter = PreferencesAdapter(items)
    }

}
