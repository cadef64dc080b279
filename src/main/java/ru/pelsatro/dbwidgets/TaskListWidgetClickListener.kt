/*
 * Serves three dialogs with one click handler, chosen by classId: 0 turns the typed text into task
 * reports, 1 saves a proxy address and any other value saves a proxy port. item and owner are cast
 * to the types each mode needs, so a mismatched classId fails with a ClassCastException. owner is
 * typed as KeyEvent.Callback, which both Views and Activities implement.
 */
package ru.pelsatro.dbwidgets

import android.app.Dialog
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import java.net.URI

import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.communication.SkyServerSettingsActivity
import ru.drarilix.multiversion.communication.SkyServerSettingsActivity.AddressProxyItem
import ru.drarilix.multiversion.communication.SkyServerSettingsActivity.PortProxyItem
import ru.drarilix.multiversion.database.DatabaseParams

class TaskListWidgetClickListener(val inputText: TextView, val item: Any, val owner: KeyEvent.Callback, val dialog: Dialog, val classId: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (classId) {
            0 -> {
                val tasks = item as ClientTasks
                val widget = owner as TaskListWidget
                // Any non-empty text, even spaces, creates a report for each task of the client,
                // while empty text shows a centered toast. The dialog closes in both cases.
                if (inputText.text.length > 0) {
                    tasks.tasks.forEach { t: Task ->
                        widget.onCreateTaskReport(
                            t,
                            inputText.text.toString()
                        )
                    }
                } else {
                    Toast.makeText(widget.context, R.string.taskNotCompletReportFileld, Toast.LENGTH_SHORT).apply {
                        setGravity(Gravity.CENTER, 0, 0)
                    }.show()
                }
                dialog.dismiss()
            }
            1 -> {
                val editText = inputText as EditText
                val addressProxyItem = item as AddressProxyItem
                val skyServerSettingsActivity = owner as SkyServerSettingsActivity
                val text = editText.text.toString()
                var valid = true
                // The text is valid when java.net.URI accepts it as the host of an http URI; any
                // exception marks it invalid.
                try {
                    val uri = URI("http", text, "", "")
                } catch (exception: Throwable) {
                    valid = false
                }
                // An invalid value keeps the dialog open, with red text and an error on the field.
                if (!valid) {
                    editText.setTextColor(skyServerSettingsActivity.resources.getColor(R.color.error))
                    editText.error = skyServerSettingsActivity.resources.getString(R.string.msgInvalidServerAddress)
                } else {
                    // A valid address is stored under SkyServerProxyAddress in the settings of the
                    // activity's database, then the dialog closes and the settings list is
                    // redrawn.
                    val edit = DatabaseParams.getParamsByName(skyServerSettingsActivity.databaseName).Preferences.edit()
                    edit.putString("SkyServerProxyAddress", text)
                    edit.apply()
                    dialog.dismiss()
                    skyServerSettingsActivity.updateList()
                }
            }
            else -> {
                val editText = inputText as EditText
                val portItem = item as PortProxyItem
                val skyServerSettingsActivity = owner as SkyServerSettingsActivity
                val text = editText.text.toString()
                var valid = false
                val port = text.toIntOrNull()
                // Non-numeric text gives null and stays invalid. A number is valid only in
                // 1..65535: "8080" passes, while "0" and "70000" fail.
                port.let { port?.apply { valid = this in 1..65535 } }
                if (!valid) {
                    editText.setTextColor(skyServerSettingsActivity.resources.getColor(R.color.error))
                    // Invalid ports get the generic error string.
                    editText.error = skyServerSettingsActivity.resources.getString(R.string.error)
                } else {
                    val params = DatabaseParams.getParamsByName(skyServerSettingsActivity.databaseName)
                    val intText = text.toIntOrNull()
                    val p = intText ?: portItem.port
                    val edit = params.Preferences.edit()
                    // The port is stored as an Int under SkyServerProxyPort, then the dialog
                    // closes and the list is redrawn.
                    edit.putInt("SkyServerProxyPort", p)
                    edit.apply()
                    dialog.dismiss()
                    skyServerSettingsActivity.updateList()
                }
            }
        }
    }
}
