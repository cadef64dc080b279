/*
 * One listener class serves several screens: the constructor's first and second carry two captured
 * objects whose types depend on the screen, and classId picks which onSelected branch casts and
 * uses them. accept adds a route button to a container with given layout params, onBeforeSelect
 * guards a unit change on an order item, and onSelected copies a widget's value into a camera, a
 * journal coroutine, a sale order state or an order item model. Each entry point assumes first and
 * second were passed in the pairing it casts to; any other pairing throws ClassCastException.
 */
package ru.pelsatro.dbwidgets

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton

import java.util.Date

import java9.util.function.Consumer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.ConnectionPool

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.widgets.ComboBoxWidget
import ru.drarilix.common.widgets.OnBeforeSelectListener
import ru.drarilix.common.widgets.OnSelectedListener
import ru.drarilix.common.widgets.OutlinedTextWidget
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.dbwidgets.CategoriesWidget
import ru.drarilix.multiversion.dbwidgets.CheckBoxWidget
import ru.drarilix.multiversion.dbwidgets.DateTimeWidget
import ru.drarilix.multiversion.dbwidgets.RequisitesWidget
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.photo.CameraActivity
import ru.drarilix.multiversion.photo.CameraSettings
import ru.drarilix.print.fr_driver.webkassa.WKJournalActivity
import ru.drarilix.print.fr_driver.webkassa.WKJournalShiftChange
import ru.pelsatro.documents.pko.PKOController54ChangeCategories1
import ru.pelsatro.documents.pko.DocDateSetter
import ru.pelsatro.documents.pko.DocFlagSetter
import ru.pelsatro.documents.saleorder.SaleOrderOther
import ru.belrorex.documents.OrderItemActivity
import ru.belrorex.documents.orderitem.OrderItemActivity2Model

class ClientActivityExternalSyntheticLambda8(private val first: Any?, private val classId: Int, private val second: Any?) : OnSelectedListener, Consumer<Any?>, OnBeforeSelectListener {

    /**
     * Expects first as LinearLayout.LayoutParams and second as the container; setting the params
     * before addView means the button is added with them.
     */
    override fun accept(value: Any?) {
        val button = value as MaterialButton
        button.layoutParams = first as LinearLayout.LayoutParams
        (second as ViewGroup).addView(button)
    }

    /**
     * Returns true, letting the selection proceed, when there are no labels or the value equals
     * the current unit. Otherwise it returns false at once and shows a dialog: only Yes clears the
     * labels to an empty array and sets the unit, while Cancel leaves both unchanged.
     */
    override fun onBeforeSelect(value: Any?): Boolean {
        val model = first as OrderItemActivity2Model
        val activity = second as AppCompatActivity
        @Suppress("UNCHECKED_CAST")
        val labels = model.labels.value as Array<String>?
        if (labels != null && labels.isNotEmpty() && value != model.unit.value) {
            // changing the unit drops the marks, so ask first
            val dialog = AlertDialog.Builder(activity)
            dialog.setMessage("Все марки будут удалены!\nПродолжить?")
            dialog.setCancelable(false)
            dialog.setPositiveButton(R.string.yes) { _, _ -> model.labels.value = emptyArray(); model.unit.value = value as GoodUnit? }
            dialog.setNegativeButton(R.string.cancel, null)
            dialog.show()
            return false
        }
        return true
    }

    /**
     * Every classId not listed, including 0 and 10, falls to the else branch, which treats first
     * as the order item model and second as a RequisitesWidget.
     */
    override fun onSelected(view: View) {
        when (classId) {
            1 -> {
                val settings = first as CameraSettings
                val mode = (second as ComboBoxWidget).get() as CameraSettings.FlashMode
                // The settings dialog's views were inflated with the camera screen as their context.
                val activity = (second as ComboBoxWidget).context as CameraActivity
                // The chosen mode is kept on the activity and also applied to the open camera by
                // reading its parameters, changing the flash mode and assigning them back.
                activity.flashMode = mode.flashMode
                val parameters = activity.camera!!.parameters
                parameters.flashMode = mode.flashMode
                activity.camera!!.parameters = parameters
            }
            2 -> {
                val activity = second as WKJournalActivity
                @Suppress("UNCHECKED_CAST")
                val block = WKJournalShiftChange(first as ComboBoxWidget, activity, null) as suspend CoroutineScope.() -> Unit
                // The shift-change block runs on the main dispatcher in GlobalScope, so it is not
                // cancelled when the activity finishes.
                GlobalScope.launch(Dispatchers.Main, block = block)
            }
            3 -> {
                val widget = first as RequisitesWidget
                @Suppress("UNCHECKED_CAST")
                val onRequisitesChanged = second as (String) -> Unit
                // The callback receives the widget's current requisites string.
                onRequisitesChanged(widget.get())
            }
            4 -> {
                val other = first as SaleOrderOther
                // Branches 4 to 8 each take the sale order's current state, change the document or
                // requisites, and pass the new state to setState; mState must be non-null when the
                // widget fires.
                val state = other.saleOrderActivity.mState!!
                // A null comment is stored as an empty string.
                val text = (second as OutlinedTextWidget).get() ?: ""
                other.saleOrderActivity.setState(state.copy(doc = state.doc.copy { it.Comment = text }))
            }
            5 -> {
                val other = first as SaleOrderOther
                val state = other.saleOrderActivity.mState!!
                // A null date is stored as Date(0L), the epoch.
                val date = (second as DateTimeWidget).get() ?: Date(0L)
                other.saleOrderActivity.setState(state.copy(doc = state.doc.copy { DocDateSetter(date, 1)(it) }))
            }
            6 -> {
                val other = first as SaleOrderOther
                val state = other.saleOrderActivity.mState!!
                // A null check state counts as false.
                val passable = (second as CheckBoxWidget).get() ?: false
                other.saleOrderActivity.setState(state.copy(doc = state.doc.copy { DocFlagSetter(4, passable)(it) }))
            }
            7 -> {
                val other = first as SaleOrderOther
                val state = other.saleOrderActivity.mState!!
                val requisites: String = (second as RequisitesWidget).get()
                // Requisites go through the controller, which builds the next state from the
                // string and the current state instead of copying the document here.
                other.saleOrderActivity.setState(other.saleOrderActivity.controller.setRequisites(requisites, state))
            }
            8 -> {
                val other = first as SaleOrderOther
                val state = other.saleOrderActivity.mState!!
                val categories: Collection<String> = (second as CategoriesWidget).get()
                other.saleOrderActivity.setState(state.copy(doc = state.doc.copy { PKOController54ChangeCategories1(4, categories)(it) }))
            }
            9 -> {
                val activity = first as OrderItemActivity
                // Refreshes the item screen using the context carried in second.
                activity.updateInfo(second as DrariLixContext)
            }
            11 -> {
                val model = first as OrderItemActivity2Model
                val widget = second as UnitWidget
                model.unit.value = widget.get()
            }
            12 -> {
                val model = first as OrderItemActivity2Model
                val widget = second as StorageWidget
                model.storage.value = widget.get()
            }
            13 -> {
                val model = first as OrderItemActivity2Model
                val widget = second as DiscountWidget
                model.discount.value = widget.get()
            }
            14 -> {
                val model = first as OrderItemActivity2Model
                val widget = second as PriceTypeWidget
                model.priceType.value = widget.get()
                (model.priceType.value as PriceType?)?.let {
                    model.priceBase.value = model.good.getBasePrice(it.Id)
                }
            }
            else -> {
                val model = first as OrderItemActivity2Model
                val widget = second as RequisitesWidget
                model.requisites.value = widget.get()
            }
        }
    }
}
