/*
 * A form field that shows a set of document reasons and lets the user pick them in
 * DocReasonsActivity. A click sends the client, contract, firm, table and pko ids and the
 * currently selected ids to that activity, together with a ResultReceiver kept in a companion
 * field. When the widget's window regains focus with a pick pending, the received ids are joined,
 * DocReasons is loaded from the current database, the text is redrawn through set and the
 * selection listener is told. The pending flag survives recreation through StateSaver, while the
 * receiver lives in the companion and is shared by all instances.
 */
package ru.pelsatro.dbwidgets.docreason

import android.content.Context
import android.content.Intent
import android.content.res.TypedArray
import android.os.Bundle
import android.os.Handler
import android.os.Parcel
import android.os.Parcelable
import android.os.ResultReceiver
import android.text.Html
import android.util.AttributeSet
import android.view.View
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.widgets.DrariLixWidget
import ru.drarilix.common.widgets.OnBeforeSelectListener
import ru.drarilix.common.widgets.OnSelectedListener
import ru.drarilix.common.widgets.OutlinedFieldWidget
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.DocReasons
import ru.drarilix.resources.R as ResourcesR

class DocReasonWidget(context: Context, attrs: AttributeSet?) : OutlinedFieldWidget(context, attrs), View.OnClickListener, DrariLixWidget {
    internal var selectListener: OnSelectedListener? = null
    internal var docReasons: DocReasons? = null
    private var tableId: Int = 0
    var pkoId: Int = 0
    var clientId: String = ""
    var contractId: String = ""
    var firmId: String = ""

    private var isSelectDocReasons = false

    override fun init(context: Context, attrs: AttributeSet?) {
        super.init(context, attrs)
        // Stays -1 only when there are no attributes; with attributes but no TableId the value
        // becomes 0.
        tableId = -1

        if (attrs != null) {
            val typedArray: TypedArray = context.obtainStyledAttributes(attrs, ResourcesR.styleable.DrariLix)
            tableId = typedArray.getInt(ResourcesR.styleable.DrariLix_TableId, 0)
            typedArray.getBoolean(ResourcesR.styleable.DrariLix_hideCreateNew, false)
            typedArray.recycle()
        }

        bindingLayout.buttonFieldClear.setOnClickListener { clear() }

        bindingLayout.textEdit.setOnClickListener(this)
        bindingLayout.layout.setEndIconOnClickListener(this)
    }

    override fun onClick(v: View) {

        // With no client, only an alert is shown: no activity starts and no pick becomes pending.
        if (clientId.isEmpty()) {
            Log.alertError(context, R.string.msgClientEmpty)
            return
        }
        val intent = Intent(context, DocReasonsActivity::class.java)
        intent.putExtra("Client", clientId)
        intent.putExtra("Contract", contractId)
        intent.putExtra("Firm", firmId)
        intent.putExtra("TableId", tableId)
        intent.putExtra("PkoId", pkoId)
        val arrayList = ArrayList<String>()
        if (docReasons != null)
            // Sends the ids of the current reasons so the activity can show them as already
            // chosen.
            for (i in docReasons!!.docReasons.indices) {
                arrayList.add(docReasons!!.getId(i))
            }
        intent.putExtra("Selected", arrayList.toTypedArray())
        // Each click replaces the shared receiver; with a null handler the result is delivered on
        // whichever thread calls send.
        selectedReceiver = SelectedReceiver(null)
        intent.putExtra("Messenger", selectedReceiver)
        // Set before the activity starts, so the focus change when it closes is recognised as the
        // end of this pick.
        isSelectDocReasons = true
        context.startActivity(intent)
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        val superSavedState: Parcelable
        // Only a StateSaver carries the pending flag; any other state is passed to the superclass
        // unchanged.
        if (state is StateSaver) {
            superSavedState = state
            super.onRestoreInstanceState(superSavedState.superState)
            isSelectDocReasons = superSavedState.isSelectDocReasons
        } else {
            superSavedState = state
            super.onRestoreInstanceState(superSavedState)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superSavedState: Parcelable? = super.onSaveInstanceState()
        val saver: StateSaver = StateSaver(superSavedState)
        saver.isSelectDocReasons = isSelectDocReasons
        return saver
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Focus also returns for reasons other than the pick closing, so a result is used only
            // while the flag is set and a receiver exists.
            if (isSelectDocReasons && selectedReceiver != null) {
                if (selectedReceiver!!.selected != null) {
                    // Selected ids are joined with the unit separator character
                    var selectedIds: String? = null
                    for (id in selectedReceiver!!.selected!!) {
                        if (selectedIds == null) {
                            selectedIds = ""
                        } else {
                            selectedIds += "\u001f"
                        }
                        selectedIds += id
                    }
                    this.docReasons = DocReasons.load(Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!,
                            selectedIds ?: "")
                    set(docReasons)

                    selectListener?.onSelected(this)
                }
            }

            // Cleared on focus gain of the widget with a pending pick, even with no result, so a
            // later focus change cannot reapply a stale pick.
            if (isSelectDocReasons) selectedReceiver = null
            isSelectDocReasons = false
        }
    }

    /** Empties the selection, as the field's clear button does. */
    fun clear() = set(null)

    override fun set(value: Any?) {
        // A value that is not DocReasons throws ClassCastException, and reasons with an empty Id
        // count as no selection.
        docReasons = value as DocReasons?

        if (docReasons != null) {
            if (docReasons!!.Id.isEmpty()) {
                docReasons = null
            }
        }

        // Descr holds one reason per line, and trailing empty lines are dropped: "A\nB\n" gives
        // ["A", "B"].
        val textList = if (docReasons == null)
            arrayOf<String?>()
        else
            docReasons!!.Descr.split("\n")
                    .dropLastWhile { it.isEmpty() }.toTypedArray<String?>()

        val sb: StringBuilder = StringBuilder()
        if (textList.size > 1) {
            // The count prefix appears only for two or more lines, so the example above shows
            // "(2): A" then "B" on the next line.
            sb.append(String.format("(%d): ", textList.size))
        }
        var isFirst = true
        for (text in textList) {
            if (isFirst) {
                isFirst = false
            } else {
                sb.append("\n")
            }
            // Each line is parsed as HTML, and because the builder is turned into a String, only
            // the text of the markup is kept.
            sb.append(Html.fromHtml(text))
        }
        bindingLayout.textEdit.setText(sb.toString())
    }

    override fun get(): DocReasons? {
        return docReasons
    }

    override fun setHint(hint: String) {
        bindingLayout.textEdit.hint = hint
    }

    override fun setError(error: String) {
        bindingLayout.layout.setError(error)
        // A blank message hides the error area instead of showing an empty error.
        bindingLayout.layout.isErrorEnabled = !error.isBlank()
    }

    override fun setOnSelectedListener(listener: OnSelectedListener) {
        selectListener = listener;
    }

    /**
     * Always throws, so callers cannot register a before-select listener on this widget.
     */
    fun setOnBeforeSelectListener(listener: OnBeforeSelectListener) {
        throw UnsupportedOperationException()
    }


    /**
     * Appends the pending-pick flag as an int after the superclass state; CREATOR reads it back
     * once the superclass constructor has read its part.
     */
    class StateSaver : BaseSavedState {
        var isSelectDocReasons = false

        constructor(parcel: Parcel?) : super(parcel)
        constructor(parcelable: Parcelable?) : super(parcelable)

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(if (isSelectDocReasons) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<StateSaver> = object : Parcelable.Creator<StateSaver> {
                override fun createFromParcel(parcel: Parcel): StateSaver {
                    val saver = StateSaver(parcel)
                    saver.isSelectDocReasons = parcel.readInt() != 0
                    return saver
                }

                override fun newArray(size: Int): Array<StateSaver?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    // Receives the ids chosen in DocReasonsActivity
    class SelectedReceiver(handler: Handler?) : ResultReceiver(handler) {
        /**
         * Stays null until a result arrives, and also when the bundle is null or has no "Selected"
         * array.
         */
        var selected: Array<String>? = null

        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            selected = resultData?.getStringArray("Selected")
        }
    }


    companion object {
        /**
         * Shared by every instance, so only one pick can be pending at a time, and a new click on
         * any widget replaces the previous receiver.
         */
        private var selectedReceiver: SelectedReceiver? = null
    }
}
