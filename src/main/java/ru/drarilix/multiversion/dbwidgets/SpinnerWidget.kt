/*
 * Shows one value chosen from a ListAdapter. The value button opens a single-choice dialog that
 * lists every adapter item by its toString, and the choice becomes value. set accepts only null or
 * an item equal to one in the adapter. An optional before-select listener can veto a pick, which
 * keeps the dialog open. An accepted pick closes the dialog, updates the button text and notifies
 * the selected listener.
 */
package ru.drarilix.multiversion.dbwidgets

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ListAdapter
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.widgets.FieldWidget
import ru.drarilix.common.widgets.DrariLixWidget
import ru.drarilix.common.widgets.OnBeforeSelectListener
import ru.drarilix.common.widgets.OnSelectedListener

open class SpinnerWidget(context: Context, attrs: AttributeSet?) : FieldWidget(context, attrs), DrariLixWidget {

    override fun setHint(s: String?) {
        buttonValue.hint = s
    }


    private var adapter: ListAdapter? = null

    /**
     * Written only by set and by the dialog listener; read-only from outside the class.
     */
    var value: Any? = null
        private set

    override fun get(): Any? {
        return value
    }

    private var onSelectedListener: OnSelectedListener? = null
    private var BeforeSelectListener: OnBeforeSelectListener? = null


    fun setOnBeforeSelectListener(BeforeSelectListener: OnBeforeSelectListener?) {
        this.BeforeSelectListener = BeforeSelectListener
    }

    override fun setOnSelectedListener(onSelectedListener: OnSelectedListener?) {
        this.onSelectedListener = onSelectedListener
    }

    /**
     * With no adapter the call is ignored, even for null. A value not found among the items, e.g.
     * C against items A and B, leaves the previous value and text unchanged.
     */
    override fun set(value: Any?) {
        val adapter = adapter ?: return

        if (value == null) {
            this.value = null
            buttonValue.text = ""
            return
        }
        for (i in 0 until adapter.count) {
            if (value == adapter.getItem(i)) {
                this.value = value
                buttonValue.text = adapter.getItem(i).toString()
                break
            }
        }
    }


    /**
     * Errors are ignored by this widget.
     */
    override fun setError(value: String?) {}

    fun setAdapter(adapter: ListAdapter?) {
        this.adapter = adapter
    }

    /**
     * The adapter must be set before the value button is clicked, because the item list is read
     * through adapter!!.
     */
    final override fun init(context: Context, attrs: AttributeSet?) {
        super.init(context, attrs)

        buttonValue.setOnClickListener {
            // Material-диалог доступен только при теме с поддержкой AppCompat
            val typedValue = TypedValue()
            val materialBuilder: MaterialAlertDialogBuilder?
            val builder: AlertDialog.Builder?
            if (context.theme.resolveAttribute(R.attr.actionBarStyle, typedValue, true)) {
                materialBuilder = MaterialAlertDialogBuilder(context)
                builder = null
            } else {
                builder = AlertDialog.Builder(context)
                materialBuilder = null
            }

            // index stays -1 when the current value is not among the items, so the dialog opens
            // with nothing checked.
            var index: Int = -1
            val list = ArrayList<CharSequence>()
            for (i in 0 until adapter!!.count) {
                val item: Any? = adapter!!.getItem(i)
                if (value != null && value == item)
                    index = i
                list.add(item.toString())
            }

            val cs = list.toTypedArray()

            val listener = DialogInterface.OnClickListener { dialogInterface, i ->
                val adapter = this@SpinnerWidget.adapter

                // A false answer returns before dismiss, so the dialog stays open and value is
                // unchanged.
                if (BeforeSelectListener != null && adapter != null && i >= 0)
                    if (!BeforeSelectListener!!.onBeforeSelect(adapter.getItem(i)))
                        return@OnClickListener

                dialogInterface.dismiss()

                if (adapter != null)
                    if (i >= 0)
                        value = adapter.getItem(i)
                    else
                        value = null
                buttonValue.text = value.toString()
                onSelectedListener?.onSelected(this)
            }


            if (materialBuilder != null)
                materialBuilder.setSingleChoiceItems(cs, index, listener)
            else
                builder?.setSingleChoiceItems(cs, index, listener)

            var dialog: Dialog? = null
            // Only one of the two builders is non-null. The Material one is created and shown
            // here; otherwise the platform builder shows its own dialog.
            if (materialBuilder != null) {
                dialog = materialBuilder.create()
                dialog.show()
            }
            if (dialog == null)
                builder!!.show()
        }

        // Unlike a pick in the dialog, clearing does not notify onSelectedListener, and it does
        // nothing while no adapter is set.
        buttonClear.setOnClickListener {
                set(null)
        }
    }
}
