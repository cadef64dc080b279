/*
 * A form field for picking one unit of the good whose id is held in GoodId. Tapping the text or
 * the end icon loads every unit of that good into a new UnitsAdapter and shows them in a
 * single-choice dialog, with the current unit preselected. OnUnitSelected may consult
 * listenerBeforeSelect, then stores the choice through set and notifies SelectListener. set copies
 * the chosen unit's good id into GoodId, and setGoodId clears the unit when it belongs to a
 * different good. UnitsAdapter also has a second mode that lists DatabaseParams for
 * ConnectAccSystemActivity.
 */
package ru.pelsatro.dbwidgets

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckedTextView
import android.widget.TextView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.widgets.DrariLixWidget
import ru.drarilix.common.widgets.OnBeforeSelectListener
import ru.drarilix.common.widgets.OnSelectedListener
import ru.drarilix.common.widgets.OutlinedFieldWidget
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbwidgets.BarcodeAdapterClickListener
import ru.drarilix.multiversion.preferences.ConnectAccSystemActivity
import ru.belrorex.documents.orderitem.OrderItemActivity2

/**
 * This Widget provide user select unit
 */
@Suppress("unused", "UNUSED_PARAMETER")
class UnitWidget : OutlinedFieldWidget, DrariLixWidget {

    /**
     * The adapter is rebuilt each time the dialog opens, so the list always reflects the current
     * GoodId.
     */
    lateinit var Adapter: UnitsAdapter
    @JvmField
    var unit: GoodUnit? = null
    @JvmField
    var GoodId: String = ""
    var SelectListener: OnSelectedListener? = null
    var listenerBeforeSelect: OnBeforeSelectListener? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: OrderItemActivity2?) : super(context!!)

    override fun init(context: Context, attrs: AttributeSet?) {
        super.init(context, attrs)
        bindingLayout.textEdit.setOnClickListener { onClickListener(context) }
        bindingLayout.layout.setEndIconOnClickListener { onClickListener(context) }
    }

    fun onClickListener(context: Context?) {
        val themedContext: Context = getContext()
        var dialog: Dialog? = null
        var builder: AlertDialog.Builder? = null
        var builderM: MaterialAlertDialogBuilder? = null

        // A MaterialAlertDialogBuilder is used only when the theme resolves actionBarStyle;
        // otherwise the platform AlertDialog.Builder is used. Exactly one of the two builders is
        // non-null.
        if (themedContext.theme.resolveAttribute(R.attr.actionBarStyle, TypedValue(), true)) {
            builderM = MaterialAlertDialogBuilder(themedContext)
        } else {
            builder = AlertDialog.Builder(themedContext)
        }

        val oldPos: Int
        Adapter = UnitsAdapter(this, context!!)
        // A linear search finds the index of the current unit. The index stays -1 when the unit is
        // null or not in the list, and the dialog then opens with no item checked.
        run {
            var i = 0
            var id = -1
            val length = Adapter.count
            while (i < length) {
                if ((Adapter.getItem(i) as GoodUnit).equals(unit)) {
                    id = i
                    break
                }
                i++
            }
            oldPos = id
        }
        val hint = bindingLayout.layout.hint
        if (builderM != null) builderM.setTitle(hint) else builder?.setTitle(hint)
        if (builderM != null) {
            builderM.setSingleChoiceItems(Adapter, oldPos, OnUnitSelected)
        } else {
            builder?.setSingleChoiceItems(Adapter, oldPos, OnUnitSelected)
        }

        if (builderM != null) {
            dialog = builderM.create()
            dialog.show()
        }
        // A dialog is created only in the Material branch, so a null dialog means the platform
        // builder must show itself.
        if (dialog == null) builder?.show()
    }

    override fun set(value: Any?) {
        unit = value as GoodUnit?
        if (unit == null) {
            bindingLayout.textEdit.setText("")
        }
        else{
            // GoodId follows the selected unit, which keeps later calls to setGoodId and to the
            // adapter's loader consistent with it.
            GoodId = unit!!._goodId
            bindingLayout.textEdit.setText(formatUnitDescr(unit!!))
        }
    }

    override fun setError(e: String){
        bindingLayout.layout.error = e
        // The error is shown only for a non-blank message, so passing an empty or whitespace
        // string hides it.
        bindingLayout.layout.isErrorEnabled = !e.isBlank()
    }

    fun setGoodId(value: String) {
        GoodId = value
        // The selection survives when the new id matches the unit's good. It is cleared only when
        // the id refers to a different good.
        if (unit != null && !unit!!._goodId.equals(GoodId)) {
            this.set(null)
        }
    }

    override fun setHint(hint: String?) {
        bindingLayout.textEdit.hint = hint
    }

    fun setOnBeforeSelectListener(listener: OnBeforeSelectListener?) {
        listenerBeforeSelect = listener
    }

    override fun setOnSelectedListener(listener: OnSelectedListener) {
        SelectListener = listener
    }

    override fun get(): GoodUnit? = unit

    /**
     * If the before-select listener returns false, the dialog closes with no change and
     * SelectListener is not called. Otherwise the value is set, the dialog is dismissed, and only
     * then is the listener notified. The local unit shadows the field and is used only for the
     * veto check.
     */
    val OnUnitSelected: DialogInterface.OnClickListener = DialogInterface.OnClickListener {
        dialog: DialogInterface, which: Int ->
            val unit: GoodUnit?
            if (listenerBeforeSelect != null) {
                unit = Adapter.getItem(which) as GoodUnit
                if (!listenerBeforeSelect!!.onBeforeSelect(unit)) {
                    dialog.dismiss()
                    return@OnClickListener
                }
            }
            this@UnitWidget.set(Adapter.getItem(which))
            dialog.dismiss()
            SelectListener?.onSelected(this@UnitWidget)
    }

    /* Units of the good for the selection dialog; also lists databases in ConnectAccSystemActivity */
    class UnitsAdapter : ArrayAdapter<Any> {
        /**
         * kind 0 shows the units of a good, and kind 1 shows database parameters for
         * ConnectAccSystemActivity. The owner's type must match its kind.
         */
        private val kind : Int
        private val owner : KeyEvent.Callback

        companion object {
            private fun allUnits(thisUnits: UnitWidget): List<GoodUnit> {
                val params = Globals.CurrentDatabase
                // Units are read from Globals.CurrentDatabase. Its Database must be non-null here,
                // or the !! throws.
                return GoodUnit.getAll(params, params.Database!!, thisUnits.GoodId)
            }
        }

        /**
         * The unit list is handed to the superclass once, at construction, so it stays fixed for
         * the life of this adapter.
         */
        constructor(thisUnits: UnitWidget, context: Context) : super(context, android.R.layout.select_dialog_singlechoice, allUnits(thisUnits)){
            kind = 0
            owner = thisUnits
        }

        /**
         * The database mode passes no initial items to the superclass.
         */
        constructor(mContext: ConnectAccSystemActivity?) : super(mContext!!, android.R.layout.simple_list_item_single_choice) {
            kind = 1
            owner = mContext
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            return when (kind) {
                0 -> {
                    // The default row text is replaced with formatUnitDescr, so the dialog rows
                    // match the text shown in the field.
                    val view : TextView = super.getView(position, convertView, parent) as CheckedTextView
                    val unit = getItem(position) as GoodUnit
                    view.text = UnitWidget.formatUnitDescr(unit)
                    view
                }
                else ->  {
                    val view: CheckedTextView = super.getView(position, convertView, parent) as CheckedTextView
                    val param : DatabaseParams = getItem(position)!! as DatabaseParams
                    val activity = owner as ConnectAccSystemActivity
                    // A row is checked when its params' toString equals that of activity.database.
                    // A click on the row is handled by BarcodeAdapterClickListener with kind 2 and
                    // this row's position.
                    view.isChecked = param.toString() == activity.database.toString()
                    view.setOnClickListener(BarcodeAdapterClickListener(activity, this, position, 2))
                    view
                }
            }
        }    }

    companion object {
        @JvmStatic
        fun formatUnitDescr(thisUnit: GoodUnit): String {
            return "${thisUnit.Descr} (k=${Log.formatDoubleTrimZeros(thisUnit._coef)})"
        }

    }
}
