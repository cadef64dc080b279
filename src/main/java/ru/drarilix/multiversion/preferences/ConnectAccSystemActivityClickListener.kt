/*
 * Handles the buttons of the accounting-system connection wizard through one listener whose
 * classId picks the action: closing, switching between the activity's frames, starting a search,
 * or applying the chosen system. The two searches check their input first, swap in an empty
 * ItemButtonAdapter, launch the activity's search on the IO dispatcher and show the results frame.
 * The row listener stores the picked system in adapterAccSystems.context. The Next step (3)
 * refuses to advance without it, and the default branch casts it to AccSystemInfo and copies its
 * device type, servers, sky credentials and agent code into the activity's database.
 */
package ru.drarilix.multiversion.preferences

import android.app.AlertDialog
import android.app.Dialog
import android.util.TypedValue
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.DataLoader
import ru.drarilix.common.Log
import ru.drarilix.multiversion.Globals
import ru.pelsatro.app.ItemButtonAdapter
import ru.pelsatro.app.ReportViewerListener

class ConnectAccSystemActivityClickListener(
    private val activity: ConnectAccSystemActivity,
    val classId: Int
): View.OnClickListener {
    override fun onClick(v: View?) {
        when(classId)
        {
            0->
            {
                activity.finish()
            }

            1->
            {
                activity.goToFrame(activity.binding.frameConnectionMethod)
            }

            2->
            {
                activity.goToFrame(activity.binding.frameDatabase)
            }

            3->
            {
                // With nothing selected in the list, the click does nothing and the wizard stays
                // on this frame.
                if (activity.adapterAccSystems!!.context == null) return
                activity.showSettings()
                activity.goToFrame(activity.binding.frameCompleted)
            }

            4->
            {
                activity.goToFrame(activity.binding.frameConnectionMethod)
            }

            5->
            {
                // очистить список компаний
                activity.adapterAccSystems = ItemButtonAdapter(activity)
                // A fresh adapter drops the previous results and the old selection, so a stale
                // context cannot be applied after a new search.
                activity.binding.listAccSystems.adapter = activity.adapterAccSystems

                val editVal1 = activity.binding.editCode1.text
                val editVal2 = activity.binding.editCode2.text
                val editVal3 = activity.binding.editCode3.text
                // The dashed form is what searchOnSky receives; the dash-free copy below is only
                // used for the check.
                val accSystemId = "$editVal1-$editVal2-$editVal3"
                val accSystemId2 = accSystemId.replace("-", "")
                // убрать лишние пробелы
                var startA = 0
                var endA = accSystemId2.length - 1
                var flagA = false
                // Cuts only leading and trailing characters up to ' ', first from the front, then
                // from the back; e.g. " ab1 " gives start 1, end 3, "ab1". An all-blank string
                // ends with start past end and yields an empty string.
                while (startA <= endA) {
                    var s = accSystemId2[if (!flagA) startA else endA] <= ' '
                    if (!flagA) {
                        if (!s) {
                            flagA = true
                        } else {
                            startA++
                        }
                    } else {
                        if (!s) {
                            break
                        } else {
                            endA--
                        }
                    }
                }
                val accSystemId3 = accSystemId2.subSequence(startA, endA + 1).toString().uppercase()

                // последний символ кода - контрольная сумма индексов первых 11 символов по модулю 33
                val alphabet = "123456789ABCDEFGHJKLMNPQRSTUVWXYZ"
                var b1 = false
                // Only a 12-character code can pass; e.g. eleven '2's (index 1 each) sum to 11, so
                // the twelfth character must be alphabet[11] = 'C', giving "22222222222C".
                if (accSystemId3.length == 12) {
                    var sum = 0
                    var i = 0
                    while (i < 11) {
                        val index = alphabet.indexOf(accSystemId3[i])
                        // A character outside the alphabet stops the loop early, leaving i below
                        // 11 and b1 false.
                        if (index < 0) break
                        sum += index
                        i++
                    }
                    if (i == 11) {
                        val check = alphabet.indexOf(accSystemId3[11])
                        // sum % 33 keeps the expected index within 0..32, the alphabet's full
                        // range.
                        b1 = check >= 0 && check == sum % 33
                    }
                }
                // The password is read only after the code has passed the check.
                if (b1) {
                    val accSystemPassword = activity.binding.editPassword.text.toString()
                    // The search runs off the main thread in the activity's lifecycle scope.
                    activity.lifecycleScope.launch(Dispatchers.IO) {
                        activity.searchOnSky(accSystemId,accSystemPassword)
                    }
                }else{
                    val ad : Dialog
                    // The Material dialog is used when the theme resolves actionBarStyle,
                    // otherwise the platform AlertDialog; both show the same text.
                    if (activity.theme.resolveAttribute(R.attr.actionBarStyle, TypedValue(), true)) {
                        val builder : MaterialAlertDialogBuilder =
                            MaterialAlertDialogBuilder(activity)
                        builder.setTitle(R.string.error)
                        builder.setMessage("Код базы введён неверно")
                        builder.setPositiveButton(R.string.ok,null)
                        ad = builder.create()
                    }
                    else{
                        val builder : AlertDialog.Builder =
                            AlertDialog.Builder(activity)
                        builder.setTitle(R.string.error)
                        builder.setMessage("Код базы введён неверно")
                        builder.setPositiveButton(R.string.ok,null)
                        ad = builder.create()
                    }
                    ad.show()
                }
                // This runs right after launch returns, so the results frame is shown before the
                // search finishes, and it is also shown after the error dialog.
                activity.goToFrame(activity.binding.frameSearchResults)
            }

            6->
            {
                activity.goToFrame(activity.binding.frameConnectionMethod)
            }

            7->
            {
                // A blank or non-numeric port becomes 0 and is rejected like any value outside
                // 1..65535, before the list is cleared.
                val port = activity.binding.editServerPort.text.toString().toIntOrNull() ?: 0
                if (port !in 1..65535) {
                    Log.alertError(
                        activity,
                        activity.getString(R.string.msgInvalidServerPort)
                    )
                    return
                }
                // очистить список компаний
                activity.adapterAccSystems = ItemButtonAdapter(activity)
                activity.binding.listAccSystems.adapter = activity.adapterAccSystems

                // запуск потока поиска
                val host = activity.binding.editServerAddress.text.toString()
                val serverPort = activity.binding.editServerPort.text.toString().toIntOrNull() ?: 0
                if (serverPort !in 1..65535) {
                   Log.alertError(activity,activity.getString(R.string.msgInvalidServerPort))
                } else {
                    activity.lifecycleScope.launch(Dispatchers.IO)
                    {
                        activity.searchDirect(host, serverPort)
                    }
                }
                activity.goToFrame(activity.binding.frameSearchResults)
            }

            else->
            {
                // Applies the selected system; info!! throws if nothing was picked in the list.
                val info = activity.adapterAccSystems!!.context as AccSystemInfo?
                val preferences = AppPreferences(false)
                info!!
                var deviceIdType = ""
                // The device id type is INTERNET when internet activation is on; otherwise it is
                // the DataLoader key whose value equals info.deviceId. An empty id or no match
                // falls back to INTERNET.
                if (info.internetActivation) {
                    preferences.setDeviceIdType("INTERNET")
                    deviceIdType = "INTERNET"
                } else if (info.deviceId.isNotEmpty()) {
                    for ((key, value) in DataLoader.getDeviceIds()) {
                        if (value == info.deviceId) {
                            preferences.setDeviceIdType(key)
                            deviceIdType = key
                            break
                        }
                    }
                }
                if (deviceIdType.isEmpty()) {
                    preferences.setDeviceIdType("INTERNET")
                }
                preferences.editor?.commit()

                activity.database.version = info.version
                // заменить серверы текущей базы серверами учётной системы
                for (server in Globals.CurrentDatabase!!.servers) {
                    // Servers are deleted by descr, using the list of Globals.CurrentDatabase.
                    activity.database.deleteServer(server.descr)
                }
                for (server in info.servers) {
                    try {
                        // If any setServer throws, the error is shown and the branch returns. The
                        // old servers are already deleted and servers added so far stay. The sky
                        // settings, AgentCode and the success dialog are skipped.
                        activity.database.setServer(server)
                    } catch (e: Exception) {
                        Log.alertError(activity, e.message ?: e.toString())
                        return
                    }
                }
                // Sky credentials are kept only for a sky-server system; otherwise they are
                // blanked so earlier ones are not left behind.
                if (info.useSkyServer) {
                    activity.database.useSkyServer = true
                    activity.database.accSystemCode = info.accSystemId
                    activity.database.accSystemPassword = info.accSystemPassword
                } else {
                    activity.database.useSkyServer = false
                    activity.database.accSystemCode = ""
                    activity.database.accSystemPassword = ""
                }
                // AgentCode goes into the database's own Preferences, separate from the
                // AppPreferences written above.
                val editor = activity.database.Preferences.edit()
                editor.putString("AgentCode", info.agentCode)
                editor.apply()

                val listener = ReportViewerListener(6, activity)
                val ad : Dialog
                if (activity.theme.resolveAttribute(R.attr.actionBarStyle, TypedValue(), true)) {
                    val builder : MaterialAlertDialogBuilder =
                        MaterialAlertDialogBuilder(activity)
                    builder.setMessage("Настройки успешно применены")
                    builder.setPositiveButton(R.string.ok,listener)
                    builder.setTitle("Подключение устройства")
                    ad = builder.create()
                }
                else{
                    val builder : AlertDialog.Builder =
                        AlertDialog.Builder(activity)
                    builder.setMessage("Настройки успешно применены")
                    builder.setPositiveButton(R.string.ok,listener)
                    builder.setTitle("Подключение устройства")
                    ad = builder.create()
                }
                ad.show()
            }
        }

    }
}
