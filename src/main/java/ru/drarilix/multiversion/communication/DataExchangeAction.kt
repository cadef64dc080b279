/*
 * Runs one of several UI actions on the exchange's activity, picked by classId, and is meant to be
 * posted as a Runnable. Case 0 asks the user to confirm resetting server activation. It shows the
 * dialog only when the activity is alive, a non-empty InternetDeviceId is stored and the call is
 * on the main thread, and otherwise does nothing. Case 1 clears the stored InternetDeviceId. Case
 * 2 and every other id show the same modal restart notice, and its OK button ends the process.
 */
package ru.drarilix.multiversion.communication

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.util.TypedValue

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals

class DataExchangeAction(
    private val exchange: DataExchange,
    private val classId: Int
) : Runnable {
    override fun run() {
        when (classId) {
            0 -> {
                val activity = exchange.Activity
                // A missing or finishing activity makes the action a no-op, so no dialog is
                // attached to a dead window.
                if (activity == null || activity.activity == null || activity.activity!!.isFinishing) {
                    return
                } else {
                    val globalPreferences =
                        Globals.context.getSharedPreferences("Global", 0)
                    var dbkey: String?
                    try {
                        dbkey = globalPreferences.getString("InternetDeviceId", "")
                    } catch (e: Exception) {
                        dbkey = ""
                    }

                    // With no stored device id there is no activation to reset, so the prompt is
                    // skipped.
                    if (dbkey!!.length == 0) {
                        return
                    } else {
                        // Off the main thread the branch silently does nothing rather than
                        // building a dialog.
                        if (Looper.getMainLooper().thread == Thread.currentThread()) {
                            val context: Context = activity.activity!!
                            val tv = TypedValue()
                            // Only the Yes button triggers the reset; No just dismisses the
                            // dialog.
                            val listener = DialogInterface.OnClickListener { dialog, id ->
                                exchange.resetServersActivation()
                            }
                            // Material dialogs are used when the theme defines an action bar style
                            if (context.theme.resolveAttribute(R.attr.actionBarStyle, tv, true)) {
                                MaterialAlertDialogBuilder(context)
                                    .setMessage(R.string.msgResetActivationAck)
                                    .setNegativeButton(R.string.no, null)
                                    .setPositiveButton(R.string.yes, listener)
                                    .create()
                                    .show()
                            } else {
                                AlertDialog.Builder(context)
                                    .setMessage(R.string.msgResetActivationAck)
                                    .setNegativeButton(R.string.no, null)
                                    .setPositiveButton(R.string.yes, listener)
                                    .show()
                            }
                        }
                    }
                }
            }

            1 -> {
                var preferences = Globals.context.getSharedPreferences("Global", 0)
                var editPreferences = preferences.edit()
                editPreferences.putString("InternetDeviceId", "")
                // commit writes synchronously, so the cleared id is on disk when run returns.
                editPreferences.commit()
            }

            2 -> {
                // Unlike case 0, there is no liveness check here: a null Activity or activity
                // throws.
                val context: Context = exchange.Activity!!.activity!!
                val tv = TypedValue()
                val listener = DialogInterface.OnClickListener { dialog, id ->
                    System.exit(0)
                }
                if (context.theme.resolveAttribute(R.attr.actionBarStyle, tv, true)) {
                    MaterialAlertDialogBuilder(context)
                        .setMessage("База данных обновлена. Требуется перезапуск приложения.")
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, listener)
                        .create()
                        .show()
                } else {
                    AlertDialog.Builder(context)
                        .setMessage("База данных обновлена. Требуется перезапуск приложения.")
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, listener)
                        .show()
                }
            }
            else -> {
                val context: Context = exchange.Activity!!.activity!!
                val tv = TypedValue()
                val listener = DialogInterface.OnClickListener { dialog, id ->
                    System.exit(0)
                }
                if (context.theme.resolveAttribute(R.attr.actionBarStyle, tv, true)) {
                    MaterialAlertDialogBuilder(context)
                        .setMessage("База данных обновлена. Требуется перезапуск приложения.")
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, listener)
                        .create()
                        .show()
                } else {
                    AlertDialog.Builder(context)
                        .setMessage("База данных обновлена. Требуется перезапуск приложения.")
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, listener)
                        .show()
                }
            }
        }
    }
}
