/*
 * Shows a filter dialog of checkboxes for a movement or an inventory document screen, and writes
 * the checked choices back when OK is pressed. The constructor used fixes classId, which picks the
 * layout, the checkboxes and the activity cast in onClick, while the private Callback picks its
 * branch from the activity's runtime type. onClick builds a Material dialog or a plain
 * AlertDialog, fills the checkboxes from the activity's filter flags and a stored "remember"
 * preference, and keeps the shown dialog in dlg. On OK, Callback copies the checkboxes into the
 * activity, saves "remember" and reloads the goods.
 */
package ru.belrorex.documents

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.pelsatro.documents.DocumentActivity
import ru.pelsatro.documents.InventoryActivity

class FilterDialogClickListener : View.OnClickListener {

    private val activity: DocumentActivity
    /**
     * Holds the dialog shown by the last onClick, and stays null until the first click.
     */
    var dlg: Dialog? = null
    /**
     * Is a Callback bound to the same activity, and is given to whichever builder is in use as the
     * OK handler.
     */
    val onFilterChanged: DialogInterface.OnClickListener
    /**
     * Is 0 from the movement constructor and 1 from the inventory one, and onClick treats any
     * non-zero value as inventory.
     */
    private val classId: Int

    constructor(activity: MovementActivity) {
        classId = 0
        this.activity = activity
        onFilterChanged = Callback(activity)
    }

    constructor(activity: InventoryActivity) {
        classId = 1
        this.activity = activity
        onFilterChanged = Callback(activity)
    }

    override fun onClick(v: View) {
        when (classId) {
            0 -> {
                // The bare cast smart-casts activity to MovementActivity for the rest of this
                // branch, so its filter flags resolve.
                activity as MovementActivity
                var builderAlertDialog: AlertDialog.Builder? = null
                var builderMaterialDialog: MaterialAlertDialogBuilder? = null
                val value = TypedValue()
                // The result of resolveAttribute alone picks the builder: the Material builder is
                // used when the theme resolves actionBarStyle, and the plain builder otherwise.
                val supportsMaterialTheme =
                    activity.theme.resolveAttribute(R.attr.actionBarStyle, value, true)
                if (supportsMaterialTheme) {
                    builderMaterialDialog = MaterialAlertDialogBuilder(activity)
                } else {
                    builderAlertDialog = AlertDialog.Builder(activity)
                }
                // The view is inflated with no parent because the dialog becomes its container
                // through setView.
                val view = LayoutInflater.from(activity).inflate(R.layout.movement_filter_55, null)
                // Only one of the two builders is non-null, so each pair of safe calls acts on
                // that builder alone.
                builderMaterialDialog?.setView(view)
                builderAlertDialog?.setView(view)
                view.findViewById<CheckBox>(R.id.checkPresent).isChecked =
                    activity.filterPresent
                view.findViewById<CheckBox>(R.id.checkColored).isChecked =
                    activity.filterColored
                // The box shows the stored "remember" flag, which is false if it was never saved.
                view.findViewById<CheckBox>(R.id.checkSave).isChecked =
                    Globals.context.getSharedPreferences(
                        activity.javaClass.name, Context.MODE_PRIVATE
                    ).getBoolean("remember", false)
                builderMaterialDialog?.setPositiveButton("\u041e\u041a", onFilterChanged)
                builderAlertDialog?.setPositiveButton("\u041e\u041a", onFilterChanged)
                // On the Material path, create() followed by show() fills dlg. When that builder
                // is null, dlg stays null and the plain builder's show() creates, shows and
                // returns the dialog instead.
                dlg = builderMaterialDialog?.create()
                dlg?.show()
                if (dlg == null) {
                    dlg = builderAlertDialog?.show()
                }
            }
            else -> {
                // Takes the same steps as the movement branch, with the inventory layout and a
                // third checkbox bound to filterChannel.
                activity as InventoryActivity
                var builderAlertDialog: AlertDialog.Builder? = null
                var builderMaterialDialog: MaterialAlertDialogBuilder? = null
                val value = TypedValue()
                val supportsMaterialTheme =
                    activity.theme.resolveAttribute(R.attr.actionBarStyle, value, true)
                if (supportsMaterialTheme) {
                    builderMaterialDialog = MaterialAlertDialogBuilder(activity)
                } else {
                    builderAlertDialog = AlertDialog.Builder(activity)
                }
                val view = LayoutInflater.from(activity).inflate(R.layout.inventory_filter_54, null)
                builderMaterialDialog?.setView(view)
                builderAlertDialog?.setView(view)
                view.findViewById<CheckBox>(R.id.checkPresent).isChecked =
                    activity.filterPresent
                view.findViewById<CheckBox>(R.id.checkColored).isChecked =
                    activity.filterColored
                view.findViewById<CheckBox>(R.id.checkChannel).isChecked =
                    activity.filterChannel
                view.findViewById<CheckBox>(R.id.checkSave).isChecked =
                    Globals.context.getSharedPreferences(
                        activity.javaClass.name, Context.MODE_PRIVATE
                    ).getBoolean("remember", false)
                builderMaterialDialog?.setPositiveButton("\u041e\u041a", onFilterChanged)
                builderAlertDialog?.setPositiveButton("\u041e\u041a", onFilterChanged)
                dlg = builderMaterialDialog?.create()
                dlg?.show()
                if (dlg == null) {
                    dlg = builderAlertDialog?.show()
                }
            }
        }
    }

    /**
     * Picks its branch from the runtime type of activity, so an activity of neither type makes OK
     * do nothing.
     */
    private class Callback(private val activity: DocumentActivity) :
        DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            when (activity) {
                is MovementActivity -> {
                    // The cast to Dialog lets findViewById reach the inflated checkboxes, and each
                    // !! throws if the layout lacks that id.
                    val d = dialog as Dialog
                    val checkPresent = d.findViewById<CheckBox>(R.id.checkPresent)
                    activity.filterPresent = checkPresent!!.isChecked
                    val checkColored = d.findViewById<CheckBox>(R.id.checkColored)
                    activity.filterColored = checkColored!!.isChecked
                    val checkSave = d.findViewById<CheckBox>(R.id.checkSave)
                    // The preference file is named after the class, so it matches the one onClick
                    // reads when the activity is exactly this class. apply() updates the in-memory
                    // value at once, so the next dialog sees it.
                    Globals.context.getSharedPreferences(
                        MovementActivity::class.java.name, Context.MODE_PRIVATE
                    ).edit().putBoolean("remember", checkSave!!.isChecked).apply()
                    // Reloads the goods so that the new flags take effect.
                    activity.updateGoods()
                }
                is InventoryActivity -> {
                    val d = dialog as Dialog
                    val checkPresent = d.findViewById<CheckBox>(R.id.checkPresent)
                    activity.filterPresent = checkPresent!!.isChecked
                    val checkColored = d.findViewById<CheckBox>(R.id.checkColored)
                    activity.filterColored = checkColored!!.isChecked
                    // Only the inventory layout has checkChannel, so only this branch updates
                    // filterChannel.
                    val checkChannel = d.findViewById<CheckBox>(R.id.checkChannel)
                    activity.filterChannel = checkChannel!!.isChecked
                    val checkSave = d.findViewById<CheckBox>(R.id.checkSave)
                    Globals.context.getSharedPreferences(
                        InventoryActivity::class.java.name, Context.MODE_PRIVATE
                    ).edit().putBoolean("remember", checkSave!!.isChecked).apply()
                    activity.updateGoods()
                }
            }
        }
    }
}
