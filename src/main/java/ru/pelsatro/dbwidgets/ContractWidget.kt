/*
 * Shows the selected contract in an outlined field and lets the user pick one from a dialog.
 * onClick loads an automatic entry plus the client's contracts into Adapter and shows a
 * single-choice dialog whose taps go to OnContractSelected. Both paths of that listener end in
 * set, which stores the contract, passes it to setter and syncs ClientId, FirmId and the text;
 * SelectListener is then notified. Giving ClientId or FirmId a value the current contract lacks
 * replaces it with a blank Contract.
 */
package ru.pelsatro.dbwidgets

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ArrayAdapter

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.widgets.DrariLixWidget
import ru.drarilix.common.widgets.OnBeforeSelectListener
import ru.drarilix.common.widgets.OnSelectedListener
import ru.drarilix.common.widgets.OutlinedFieldWidget
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.Contract

open class ContractWidget(context: Context, attrs: AttributeSet)
    : OutlinedFieldWidget(context, attrs), View.OnClickListener, DrariLixWidget {

    /**
     * Receives the contract on every set call, including the blank one that replaces null; its
     * exceptions are logged and swallowed.
     */
    var setter: ((Any?) -> Unit)? = null

    override fun onClick(p0: View?) {
        var builderv4: AlertDialog.Builder? = null
        var builderv7: MaterialAlertDialogBuilder? = null

        context.run {

            // If the theme resolves actionBarStyle, a Material builder is used, otherwise the
            // platform one, so exactly one builder is non-null below.
            val value = TypedValue()
            val resolved = theme.resolveAttribute(
                R.attr.actionBarStyle,
                value, true
            )

            if(resolved) {
                builderv7 = MaterialAlertDialogBuilder(this)
            } else {
                builderv4 = AlertDialog.Builder(this)
            }
        }

        val contracts: Array<Contract> =
        Globals.CurrentDatabase.run params@{
            // Both branches list an automatic entry first, with empty ID and the widget's ClientId
            // and FirmId, then the client's contracts. Version 5.5 orders them by Sort, other
            // versions by DESCR.
            if(version!="5.5") ArrayList<Contract>().run {
                add(Contract(this@params,Database!!,ClientId,FirmId,"",Globals.context.getString(R.string.contractAuto)))
                Database!!.rawQuery("SELECT ID,Firm,DESCR FROM Contracts WHERE Client=? " +
                        "ORDER BY DESCR",arrayOf(ClientId)).let {
                    while (it.moveToNext()) {
                        add(Contract(this@params,Database!!,ClientId,it.getString(1),it.getString(0),it.getString(2)))
                    }
                    it.close()
                }
                toTypedArray()
            } else ArrayList<Contract>().run {
                add(Contract(this@params,Database!!,ClientId,FirmId,"",Globals.context.getString(R.string.contractAuto)))
                Database!!.rawQuery("SELECT ID,Firm,DESCR,Sort FROM Contracts WHERE Client=? " +
                        "ORDER BY Sort",arrayOf(ClientId)).let {
                    while (it.moveToNext()) {
                        add(Contract(this@params,Database!!,ClientId,it.getString(1),it.getString(0),it.getString(2)))
                    }
                    it.close()
                }
                toTypedArray()
            }
        }


        // Adapter is rebuilt on each click. checkedItem stays -1, so no row is checked, when no
        // entry equals the current contract.
        Adapter = ArrayAdapter<Contract>(context, android.R.layout.select_dialog_singlechoice, contracts.toMutableList())
        var checkedItem = -1
        for(i in 0 until Adapter.count) {
            if(Adapter.getItem(i)==contract) {
                checkedItem = i
                break
            }
        }

        // Each elvis falls through to builderv4 only when builderv7 is null, since run returns the
        // builder's non-null result.
        builderv7?.run {
            setTitle(R.string.contract)
        } ?: run {
            builderv4?.run {
                setTitle(R.string.contract)
            }
        }

        builderv7?.setSingleChoiceItems(Adapter, checkedItem, OnContractSelected) ?: run {
            builderv4?.setSingleChoiceItems(Adapter, checkedItem, OnContractSelected)
        }

        builderv7?.run {
            show()
        } ?: run {
            builderv4?.show()
        }

    }

    /**
     * The setter keeps the contract only if it already belongs to this client; otherwise a fresh
     * two-argument Contract replaces it and its Descr is shown. With no contract, as in edit mode,
     * the text is cleared.
     */
    var ClientId: String = ""
        set(value) {
            val descr = if(contract==null) "" else {
                if(contract?.ClientId!=value) contract= Globals.CurrentDatabase.run { Contract(this,Database!!) }
                contract?.Descr
            }
            bindingLayout.textEdit.setText(descr)
            field = value
        }


    /**
     * Follows the same rule as ClientId, checked against the contract's FirmId.
     */
    var FirmId: String = ""
        set(value) {
            val descr = if(contract==null) "" else {
                if(contract?.FirmId!=value) contract= Globals.CurrentDatabase.run { Contract(this,Database!!) }
                contract?.Descr
            }
            bindingLayout.textEdit.setText(descr)
            field = value
        }


    var contract: Contract? = null

    /**
     * A blank text clears the error and turns the error state off.
     */
    override fun setError(text: String) {
        bindingLayout.layout.run {
            error = text
            isErrorEnabled=text.isNotBlank()
        }
    }

    override fun setHint(hint: String) {
        bindingLayout.textEdit.hint = hint
    }

    /**
     * Not supported: every call throws UnsupportedOperationException.
     */
    fun setOnBeforeSelectListener(listener: OnBeforeSelectListener?) {
        throw UnsupportedOperationException()
    }

    var SelectListener: OnSelectedListener? = null

    override fun setOnSelectedListener(listener: OnSelectedListener?) {
        SelectListener = listener
    }

    override fun get(): Contract? {
        return contract
    }

    /**
     * Skipped in the layout editor. A null value becomes a fresh two-argument Contract, so
     * contract is non-null afterwards.
     */
    override fun set(value: Any?) {
        if(isInEditMode) return

        contract = value as Contract?
        contract ?: Globals.CurrentDatabase.let { contract= Contract(it,it.Database!!) }
        try {
            // A failing setter is only logged, so the IDs and text below are still updated.
            setter?.invoke(contract)
        } catch (e: Exception) {
            Log.logError(e)
        }
        // Assigning the contract's own IDs makes the ClientId and FirmId setters see a match and
        // keep it.
        contract?.let {
            ClientId = it.ClientId
            FirmId = it.FirmId
            bindingLayout.textEdit.setText(it.Descr)
        }
    }

    val OnContractSelected =  DialogInterface.OnClickListener { dialog, which ->
        dialog.dismiss()
        // The selection-list check below runs on an automatic contract for the widget's current
        // client and firm, built before the tapped row is looked at.
        contract = Globals.CurrentDatabase.run { Contract(this,Database!!,ClientId,FirmId,"",Globals.context.getString(R.string.contractAuto)) }

        // If that contract offers a selection list, a second dialog asks for an entry, and the
        // tapped row index is not read on this path. Picking row w copies list[w].firm's Id and
        // Descr into the automatic contract before set.
        if(!contract?.getContractForSelectionList().isNullOrEmpty()) {
            dialog.dismiss()
            val builder: AlertDialog.Builder
            builder= AlertDialog.Builder(context,R.style.AlertHeaderThemeDark)

            builder.setTitle(context.getString(R.string.select_contract_title,contract?.Descr))
            builder.setSingleChoiceItems(
                contract?.getContractForSelectionList()?.map { it.toString() }?.toTypedArray(),
                0) { d, w ->
                d.dismiss()
                contract?.FirmId=contract?.getContractForSelectionList()?.get(w)?.firm?.Id ?: ""
                contract?.Descr = contract?.getContractForSelectionList()?.get(w)?.firm?.Descr ?: ""
                set(contract)
                SelectListener?.onSelected(this@ContractWidget)
            }
            // The positive button only dismisses, leaving the widget unchanged.
            builder.setPositiveButton(R.string.cancel) { d, w ->
                d.dismiss()
            }
            builder.show()
        } else {
            // Otherwise, the tapped row of Adapter becomes the contract and passes through set
            // before SelectListener hears of it.
            contract = Adapter.getItem(which)
            bindingLayout.textEdit.setText(contract?.Descr ?: "")
            set(contract)
            SelectListener?.onSelected(this@ContractWidget)
            // Adapter is then refilled with a new automatic entry for the chosen contract's client
            // and firm, followed by its Childrens if there are any.
            if(contract!=null) Adapter.run {
                clear()
                val contractAuto : Contract = Globals.CurrentDatabase.run {
                    Contract(
                        this,
                        Database!!,
                        contract?.ClientId ?: "",
                        contract?.FirmId ?: "",
                        "",
                        context.getString(R.string.contractAuto)
                    )
                }
                add(contractAuto)
                contract?.Childrens?.run { if(this.isNotEmpty()) addAll(this) }
            }
        }
    }

    /**
     * Outside the editor, the field starts with a blank two-argument Contract. The text and end
     * icon open the dialog through onClick, and the clear button resets through set(null) before
     * notifying.
     */
    override fun init(context: Context, attrs: AttributeSet?) {
        super.init(context, attrs)

        if(!isInEditMode) {
            contract = Globals.CurrentDatabase.run { Contract(this,Database!!) }
        }

        bindingLayout.textEdit.setOnClickListener(this)
        bindingLayout.layout.setEndIconOnClickListener(this)
        bindingLayout.buttonFieldClear.setOnClickListener {
            set(null)
            SelectListener?.onSelected(this@ContractWidget)
        }
    }

    /**
     * Assigned only in onClick; OnContractSelected reads it, which works because its dialog is
     * shown after that assignment.
     */
    lateinit var Adapter : ArrayAdapter<Contract>

    /**
     * Pushes the initial contract through set once inflation ends, filling the text and IDs.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        set(contract)
    }

}
