/*
 * Handles list item clicks, with classId choosing how the hosting activity is cast and what a
 * click does. The menu screens are case 0 and the default branch: they fetch a MenuItem from the
 * adapter, fire that item's own click listener, then launch its intent. The settings screens are
 * cases 1 to 4: they index the activity's items list by position and call onClick on that
 * PreferenceViewItem. If classId does not match the activity's real type, the first cast throws a
 * ClassCastException.
 */
package ru.pelsatro.app

import android.view.MenuItem
import android.view.View
import android.widget.AdapterView

import androidx.appcompat.app.AppCompatActivity

import com.huawei.hms.push.AgentSettings

import ru.drarilix.common.preferences.PreferenceViewItem
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.PasswordDialog
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.print.FRSettingsActivity
import ru.drarilix.print.PrinterSettingsActivity
import ru.drarilix.print.io.BluetoothInterfaceSettings
import ru.drarilix.print.io.WiFiInterfaceSettingsActivity

// Item click handler shared by several screens; classId selects the screen
class ListItemClickListener(
    private val activity: AppCompatActivity,
    private val classId: Int,
) : AdapterView.OnItemClickListener {
    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (classId) {
            0 -> {
                val mainForm: MainForm = activity as MainForm
                // The adapter must hold MenuItem objects that also implement
                // OnMenuItemClickListener, or these casts throw, and adapterView must not be null.
                val item = adapterView!!.getItemAtPosition(position) as MenuItem
                val pListener = item as MenuItem.OnMenuItemClickListener
                pListener.onMenuItemClick(item)
                // The intent starts only after the item's own listener has run, and only for an
                // enabled item that carries an intent. Unlike the default branch, MainForm stays
                // open.
                if (item.isEnabled && item.intent != null)
                    mainForm.startActivity(item.intent)
            }
            1 -> {
                val frSettings: FRSettingsActivity = activity as FRSettingsActivity
                // position indexes items directly, so the items list must keep the same order as
                // the adapter's rows.
                val ipv: PreferenceViewItem = frSettings.items[position]
                ipv.onClick()
            }
            2 -> {
                val printerSettings: PrinterSettingsActivity = activity as PrinterSettingsActivity
                val ipv: PreferenceViewItem = printerSettings.items[position]
                ipv.onClick()
            }
            3 -> {
                val bluetoothSettings: BluetoothInterfaceSettings = activity as BluetoothInterfaceSettings
                val ipv: PreferenceViewItem = bluetoothSettings.items[position]
                ipv.onClick()
            }
            4 -> {
                val wifiSettings: WiFiInterfaceSettingsActivity =
                    activity as WiFiInterfaceSettingsActivity
                val ipv = wifiSettings.items[position]
                ipv.onClick()
            }
            else -> {
                val menuActivity: MenuActivity = activity as MenuActivity
                val item = adapterView!!.getItemAtPosition(position) as MenuItem
                val pListener = item as MenuItem.OnMenuItemClickListener
                pListener.onMenuItemClick(item)
                val intent = item.intent
                if (intent != null) {
                    // The class loader is set before getBooleanExtra reads the extras below.
                    intent.setExtrasClassLoader(menuActivity.application.classLoader)
                    // A password is requested only when three things hold: the intent is flagged
                    // PasswordProtected, a database is current, and that database has a non-empty
                    // settings password. In every other case the activity starts at once.
                    if (intent.getBooleanExtra("PasswordProtected", false)) {
                        val params: DatabaseParams? = Globals.CurrentDatabase
                        if (params != null && !AgentSettings.getSettingsPassword(
                                params.Database
                            ).isEmpty()
                        ) {
                            val passwordDialog = PasswordDialog(
                                menuActivity,
                                AgentSettings.getSettingsPassword(Globals.CurrentDatabase.Database)
                            )
                            // After a correct password, the target activity starts and the menu
                            // screen closes. The return skips the direct start further down.
                            passwordDialog.onSuccess = Runnable { menuActivity.startActivity(intent); menuActivity.finish() }
                            passwordDialog.show()
                            return
                        }
                    }
                    // Each launch from this branch also finishes the menu activity.
                    menuActivity.startActivity(intent)
                    menuActivity.finish()
                }
            }
        }
    }
}
