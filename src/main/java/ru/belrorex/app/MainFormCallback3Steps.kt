package ru.belrorex.app

// Parts of MainFormCallback3 moved out of it: its activity-result body (id 1 is activity-compose's
// launcher callback, library code; ids 13 and the default are Bluetooth-permission answers written
// against print's FRSettingsCallback/BluetoothSettingsCallback and core's
// ExternalBarcodeScannerSettingsCallback, which no file declares: BluetoothInterfaceSettings and
// ExternalBarcodeScannerSettingsActivity register their own permission callbacks) and its folder
// choice (id 10, written against SelectDirectoryActivity, which no file declares). Nothing
// constructs MainFormCallback3 with these ids. Kept aside, out of the build.
import android.net.Uri
import android.view.View
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.app.AlertDialog
import androidx.compose.runtime.State
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.widgets.OutlinedTextWidget
import ru.drarilix.multiversion.database.SelectDirectoryActivity
import ru.drarilix.multiversion.preferences.ExternalBarcodeScannerSettingsActivity
import ru.drarilix.multiversion.preferences.ExternalBarcodeScannerSettingsCallback
import ru.drarilix.print.FRSettingsCallback
import ru.drarilix.print.io.BluetoothInterfaceSettings
import ru.drarilix.print.io.BluetoothSettingsCallback

internal class MainFormCallback3Steps(private val classId: Int, private val target: Any) :
    ActivityResultCallback<Any?> {

    override fun onActivityResult(result: Any?) {
        when (classId) {
            1 -> {
                val state = target as State<*>
                (state.value as Function1<Any?, Unit>).invoke(result)
            }
            13 -> {
                val isGranted = result as Boolean
                val act = target as ExternalBarcodeScannerSettingsActivity
                if (!isGranted) {
                    val alert = AlertDialog.Builder(act)
                    alert.setMessage(R.string.bluetoothRequiredForPrinting)
                    alert.setCancelable(false)
                    alert.setPositiveButton(R.string.settings, ExternalBarcodeScannerSettingsCallback(act, 0))
                    alert.setNegativeButton(R.string.cancel, FRSettingsCallback(4))
                    alert.show()
                }
            }
            else -> {
                val isGranted = result as Boolean
                val act = target as BluetoothInterfaceSettings
                if (isGranted) {
                    act.findDevices()
                    act.render()
                } else {
                    val alert = AlertDialog.Builder(act)
                    alert.setMessage(R.string.bluetoothRequiredForPrinting)
                    alert.setCancelable(false)
                    alert.setPositiveButton(R.string.settings, BluetoothSettingsCallback(act, 0))
                    alert.setNegativeButton(R.string.cancel, BluetoothSettingsCallback(act, 1))
                    alert.show()
                }
            }
        }
    }

    fun onSelected(view: View?) {
        when (classId) {
            10 -> {
                val act = target as SelectDirectoryActivity
                try {
                    val folder = Uri.parse((act.binding.tags as OutlinedTextWidget).get())
                    if (folder != null) {
                        act.state
                        act.setState(SelectDirectoryActivity.State(folder))
                    }
                } catch (ignored: Throwable) {}
            }
        }
    }
}
