/*
 * Dispatches a view click to one of several behaviours chosen by classId, casting target to the
 * type that branch expects, so a mismatched classId and target pair fails at the cast. The
 * branches cover collapsing a toolbar's expanded item, alert dialog buttons, ending an action
 * mode, toggling a calendar selector, navigation bar items, keys of a decimal keyboard widget, and
 * starting a route exchange from two route activity types. Any classId outside 0 to 7 marks a
 * message and closes its activity. The listener keeps no state of its own beyond the two
 * constructor values, and every branch reads or changes fields of target.
 */
package androidx.appcompat.widget

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Message
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertController
import androidx.appcompat.view.ActionMode
import com.google.android.material.datepicker.MaterialCalendar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.navigation.NavigationBarItemView
import com.google.android.material.navigation.NavigationBarMenuView
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.ParseException
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.multiversion.DecimalKeyboardWidget
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.RouteActivity
import ru.drarilix.multiversion.RouteActivityOldTheme
import ru.drarilix.multiversion.gps.GPSService
import ru.drarilix.multiversion.messages.MessageItemActivity

/**
 * classId is fixed at construction, so one instance always runs the same branch, and target must
 * stay of the type that branch casts to.
 */
class ToolbarClickListener(
        val classId : Int,
        val target : Any
) : View.OnClickListener {
    /**
     * The clicked view v is read only by branches 1, 4 and 5; the other branches act on target
     * alone.
     */
    override fun onClick(v : View) {
        when (classId) {
            0 -> {                                                                                  // class Toolbar
                val toolbar = target as Toolbar
                // Nothing happens when the toolbar has no expanded menu presenter or no item is
                // currently expanded.
                toolbar.mExpandedMenuPresenter?.mCurrentExpandedItem?.collapseActionView()
            }

            1 -> {                                                                         // class AlertController
                val controller = target as AlertController
                // A button counts only when v is that exact view and it has a stored message. For
                // example, a click on the negative button with a non-null negative message gives
                // BUTTON_NEGATIVE, while a button without a message gives 0.
                val whichButton = when {
                    v === controller.mButtonPositive && controller.mButtonPositiveMessage != null -> AlertDialog.BUTTON_POSITIVE
                    v === controller.mButtonNegative && controller.mButtonNegativeMessage != null -> AlertDialog.BUTTON_NEGATIVE
                    v === controller.mButtonNeutral && controller.mButtonNeutralMessage != null -> AlertDialog.BUTTON_NEUTRAL
                    else -> 0
                }
                // Message.obtain copies the stored message, so the original stays reusable for
                // later clicks. The dismiss message after this block is sent in every case, even
                // when no button matched.
                if (whichButton != 0) {
                    Message.obtain(
                            when (whichButton) {
                                AlertDialog.BUTTON_POSITIVE -> controller.mButtonPositiveMessage
                                AlertDialog.BUTTON_NEGATIVE -> controller.mButtonNegativeMessage
                                AlertDialog.BUTTON_NEUTRAL -> controller.mButtonNeutralMessage
                                else -> controller.mButtonPositiveMessage
                            }
                    ).sendToTarget()
                }
                // message 1 asks the handler to dismiss the dialog
                controller.mHandler.obtainMessage(1, controller.mDialog).sendToTarget()
            }

            // v is ignored; any click on a view wired to this branch ends the action mode.
            2 -> {
                    (target as ActionMode).finish()
            }

            3 -> { // class MaterialCalendar
                val materialCalendar = target as MaterialCalendar<*>
                // Swaps the selector between 1 and 2; any other value is left unchanged.
                if (materialCalendar.calendarSelector == 2) {
                    materialCalendar.setSelector(
                        1
                    )
                } else if (materialCalendar.calendarSelector == 1) {
                    materialCalendar.setSelector(
                        2
                    )
                }
            }
            4 -> {      // com.google.android.material.navigation.NavigationBarMenuView
                // v must be a NavigationBarItemView; its item data is the menu item to act on.
                val itemView = v as NavigationBarItemView
                val menuView = target as NavigationBarMenuView
                val item = itemView.getItemData()
                // When performItemAction returns false, the item is marked checked directly.
                if (!menuView.menu.performItemAction(item, menuView.presenter, 0)) {
                    item.setChecked(true)
                }
            }
            5 -> {      // DecimalKeyboardWidget
                val dkw = target as DecimalKeyboardWidget
                dkw.performHapticFeedback(1)
                var kEvent: KeyEvent
                // Each key id takes one path, and every path, including an unmatched id, is
                // followed by setLastValue(null).
                when (v.id) {
                    R.id.key0 -> dkw.appendTextToControl("0")
                    R.id.key1 -> dkw.appendTextToControl("1")
                    R.id.key2 -> dkw.appendTextToControl("2")
                    R.id.key3 -> dkw.appendTextToControl("3")
                    R.id.key4 -> dkw.appendTextToControl("4")
                    R.id.key5 -> dkw.appendTextToControl("5")
                    R.id.key6 -> dkw.appendTextToControl("6")
                    R.id.key7 -> dkw.appendTextToControl("7")
                    R.id.key8 -> dkw.appendTextToControl("8")
                    R.id.key9 -> dkw.appendTextToControl("9")
                    R.id.keyPoint -> {
                        // The separator comes from the default locale's format symbols, so it is
                        // "." or "," depending on the device locale.
                        val innerFormat = NumberFormat.getInstance() as DecimalFormat
                        innerFormat.maximumFractionDigits = 2
                        innerFormat.minimumFractionDigits = 2
                        dkw.appendTextToControl("" + innerFormat.decimalFormatSymbols.decimalSeparator)
                    }

                    // The operator passed on is the button's own label text, so v must be a
                    // Button.
                    R.id.keyPlus -> dkw.startOperation((v as Button).text.toString())
                    R.id.keyMinus -> dkw.startOperation((v as Button).text.toString())
                    R.id.keyMul -> dkw.startOperation((v as Button).text.toString())
                    R.id.keyDiv -> dkw.startOperation((v as Button).text.toString())
                    R.id.keyPercent -> {
                        // Percent works only while an operation is pending, meaning
                        // currentOperation is not the NUL char, and the second operand control
                        // exists.
                        if ((dkw.currentOperation != '\u0000') && (dkw.op2Ctrl != null)) {
                            var dOp2 = 0.0
                            var dOp1 = 0.0
                            val strOp2 = dkw.op2Ctrl!!.text.toString()
                            try {
                                var format = NumberFormat.getInstance() as DecimalFormat
                                format.maximumFractionDigits = 3
                                format.minimumFractionDigits = 0
                                // A parse failure leaves the operand at 0.0, which makes the
                                // result 0.
                                dOp1 = format.parse(dkw.op1).toDouble()
                            } catch (e: ParseException) {
                            }
                            try {
                                val format = NumberFormat.getInstance() as DecimalFormat
                                format.maximumFractionDigits = 3
                                format.minimumFractionDigits = 0
                                dOp2 = format.parse(strOp2).toDouble()
                            } catch (e: ParseException) {
                            }
                            // The second operand becomes that percent of the first. For example,
                            // op1 "200" and op2 "15" give 200 * 15 / 100 = 30.
                            val dValue = dOp1 * dOp2 / 100
                            val format = NumberFormat.getInstance() as DecimalFormat
                            format.maximumFractionDigits = 3
                            format.minimumFractionDigits = 0
                            // The result replaces the second operand's text with at most three
                            // fraction digits and no forced trailing zeros, so 30.0 is shown as
                            // "30".
                            dkw.op2Ctrl!!.setText(format.format(dValue))
                        }
                    }

                    R.id.keyDel -> {
                        // DEL is sent as a down and up pair so the control sees a complete key
                        // press.
                        kEvent = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)
                        dkw.sendKeyEventToControl(kEvent)
                        kEvent = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL)
                        dkw.sendKeyEventToControl(kEvent)
                    }

                    R.id.keyEnter -> {
                        // With no pending operation, the enter key either types its own label or,
                        // when the label is "Ok", sends BACK down and up to the hosting Activity.
                        // That path needs the widget's context to be an Activity. With an
                        // operation pending, it completes the operation instead.
                        if (dkw.currentOperation == '\u0000') {
                            if (!dkw.enterKey.text.equals("Ok")) {
                                var data = dkw.enterKey.text.toString()
                                dkw.appendTextToControl(data)
                            } else {
                                kEvent = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
                                (dkw.context as Activity).dispatchKeyEvent(kEvent)
                                kEvent = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)
                                (dkw.context as Activity).dispatchKeyEvent(kEvent)
                            }
                        } else {
                            dkw.completeOperation()
                        }
                    }
                }
                // Runs after every key handled above.
                dkw.setLastValue(null)
            }
            6 -> { // RouteActivity
                // The destination must be set. The origin is checked only when GPS has no last
                // location. After both checks the exchange activity is started.
                val activity = target as RouteActivity

                // A void destination shows a message and returns without starting anything.
                if (activity.clientTo.isVoid) {
                    val value = TypedValue()
                    var builder1 : MaterialAlertDialogBuilder? = null
                    var builder2 : AlertDialog.Builder? = null
                    // The Material builder is used when the theme resolves actionBarStyle;
                    // otherwise the platform builder is used.
                    if (activity.getTheme().resolveAttribute(R.attr.actionBarStyle, value, true)) {
                        builder1 = MaterialAlertDialogBuilder(activity)
                    } else {
                        builder2 = AlertDialog.Builder(activity)
                    }
                    if (builder1 != null) {
                        builder1.setMessage(activity.getText(R.string.msgDestPointEmpty))
                    } else if (builder2 != null) {
                        builder2.setMessage(R.string.msgDestPointEmpty)
                    }
                    var dialog : Dialog? = null
                    if (builder1 != null) {
                        dialog = builder1.create()
                        dialog.show()
                    } else {
                        builder2!!.show()
                    }
                    return
                }

                var ServiceStarted: Boolean = GPSService.isStarted
                var Latitude = 0.0
                var Longitude = 0.0
                // With a last GPS location its coordinates are sent and the origin client is not
                // checked. Without one, both coordinates stay 0.0 and the origin client must be
                // set.
                if (null != GPSService.locationLastUsed) {
                    Latitude = GPSService.locationLastUsed!!.latitude
                    Longitude = GPSService.locationLastUsed!!.longitude
                } else {
                    if (activity.clientFrom.isVoid) {
                        val value = TypedValue()
                        var builder1 : MaterialAlertDialogBuilder? = null
                        var builder2 : AlertDialog.Builder? = null
                        if (activity.getTheme().resolveAttribute(R.attr.actionBarStyle, value, true)) {
                            builder1 = MaterialAlertDialogBuilder(activity)
                        } else {
                            builder2 = AlertDialog.Builder(activity)
                        }
                        if (builder1 != null) {
                            builder1.setMessage(activity.getText(R.string.msgSrcPointEmpty))
                        } else if (builder2 != null) {
                            builder2.setMessage(R.string.msgSrcPointEmpty)
                        }
                        var dialog : Dialog? = null
                        if (builder1 != null) {
                            dialog = builder1.create()
                            dialog.show()
                        } else {
                            builder2!!.show()
                        }
                        return
                    }
                }
                val curIntent = Intent()
                // The class name is the app package, "_", and the database version without dots.
                // For example, package "a.b" with version "2.5" gives
                // "a.b_25.communication.DataExchangeActivity".
                val packageName = Globals.context.getPackageName() + "_" + Globals.CurrentDatabase.getVersion().replace(".", "")
                try {
                    // If the class cannot be found, the error is logged and the intent goes on
                    // without a target class.
                    curIntent.setClass(activity, Class.forName("$packageName.communication.DataExchangeActivity"))
                } catch (e: Exception) {
                    Log.logError(e)
                }
                curIntent.setAction("Route")
                curIntent.putExtra("CurrentLatitude", Latitude)
                curIntent.putExtra("CurrentLongitude", Longitude)
                curIntent.putExtra("FromClientId", activity.clientFrom.Id)
                curIntent.putExtra("ToClientId", activity.clientTo.Id)
                // Request code 1 is how the result of this exchange comes back to the activity.
                activity.startActivityForResult(curIntent, 1)
            }

            7 -> { // RouteActivityOldTheme
                // Same steps as branch 6, applied to RouteActivityOldTheme.
                val activity = target as RouteActivityOldTheme

                // A void destination shows a message and returns.
                if (activity.clientTo.isVoid) {
                    val value = TypedValue()
                    var builder1 : MaterialAlertDialogBuilder? = null
                    var builder2 : AlertDialog.Builder? = null
                    if (activity.getTheme().resolveAttribute(R.attr.actionBarStyle, value, true)) {
                        builder1 = MaterialAlertDialogBuilder(activity)
                    } else {
                        builder2 = AlertDialog.Builder(activity)
                    }
                    if (builder1 != null) {
                        builder1.setMessage(activity.getText(R.string.msgDestPointEmpty))
                    } else if (builder2 != null) {
                        builder2.setMessage(R.string.msgDestPointEmpty)
                    }
                    var dialog : Dialog? = null
                    if (builder1 != null) {
                        dialog = builder1.create()
                        dialog.show()
                    } else {
                        builder2!!.show()
                    }
                    return
                }

                var ServiceStarted: Boolean = GPSService.isStarted
                var Latitude = 0.0
                var Longitude = 0.0
                // A last GPS location supplies the coordinates; otherwise they stay 0.0 and the
                // origin client must be set.
                if (null != GPSService.locationLastUsed) {
                    Latitude = GPSService.locationLastUsed!!.latitude
                    Longitude = GPSService.locationLastUsed!!.longitude
                } else {
                    if (activity.clientFrom.isVoid) {
                        val value = TypedValue()
                        var builder1 : MaterialAlertDialogBuilder? = null
                        var builder2 : AlertDialog.Builder? = null
                        if (activity.getTheme().resolveAttribute(R.attr.actionBarStyle, value, true)) {
                            builder1 = MaterialAlertDialogBuilder(activity)
                        } else {
                            builder2 = AlertDialog.Builder(activity)
                        }
                        if (builder1 != null) {
                            builder1.setMessage(activity.getText(R.string.msgSrcPointEmpty))
                        } else if (builder2 != null) {
                            builder2.setMessage(R.string.msgSrcPointEmpty)
                        }
                        var dialog : Dialog? = null
                        if (builder1 != null) {
                            dialog = builder1.create()
                            dialog.show()
                        } else {
                            builder2!!.show()
                        }
                        return
                    }
                }
                val curIntent = Intent()
                // The class name is built from the package name and the database version with its
                // dots removed, as in branch 6.
                var packageName = Globals.context.getPackageName() + "_" + Globals.CurrentDatabase.getVersion().replace(".", "")
                try {
                    curIntent.setClass(activity, Class.forName("$packageName.communication.DataExchangeActivity"))
                } catch (e: Exception) {
                    Log.logError(e)
                }
                curIntent.setAction("Route")
                curIntent.putExtra("CurrentLatitude", Latitude)
                curIntent.putExtra("CurrentLongitude", Longitude)
                curIntent.putExtra("FromClientId", activity.clientFrom.Id)
                curIntent.putExtra("ToClientId", activity.clientTo.Id)
                // The exchange activity starts with request code 1, as in branch 6.
                activity.startActivityForResult(curIntent, 1)
            }

            else -> {                                                                           // MessageItemActivity
                // The message id is passed as a bound SQL parameter. The row is written before
                // update() and finish() are called on the activity.
                Globals.CurrentDatabase.Database.execSQL("UPDATE Messages SET Status=4 WHERE ID=?", arrayOf<Any?>((target as MessageItemActivity).id))
                target.update()
                target.finish()
            }
        }
    }
}
