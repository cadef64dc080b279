/*
 * Bundles several callback interfaces into one class so that an instance can fill whichever
 * listener role it is registered for. The constructor's classId picks the branch that runs, and
 * target is cast to the object that branch expects, so a wrong pairing fails with a
 * ClassCastException only when the callback fires. The exception handler reports data-exchange
 * thread failures through the thread's activity and then lets the thread finish or disconnect. The
 * other callbacks refresh lists, mark sale-order state modified, show loaded images, collect or
 * forward messages, and route bottom-bar taps to MainForm's stored menu intents.
 */
package ru.belrorex.app

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.view.MenuItem
import android.view.View
import com.google.android.material.navigation.NavigationBarView
import java.io.IOException
import java.util.ArrayList
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.common.PaymentType
import ru.drarilix.common.PaymentTypeCard
import ru.drarilix.common.RunnableParametrized
import ru.drarilix.common.widgets.OnSelectedListener
import ru.drarilix.communication.Communication
import ru.drarilix.multiversion.ExceptionListener
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.communication.DataExchange
import ru.drarilix.multiversion.communication.IDataExchangeActivity
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup
import ru.drarilix.multiversion.documents.BuyerCheckRecipientDialog
import ru.drarilix.multiversion.photo.AsyncImageView
import ru.pelsatro.activity.info.InfoSettingsActivity
import ru.pelsatro.activity.info.InfoSettingsPresenter
import ru.pelsatro.communication.DataExchangeActivity
import ru.pelsatro.communication.FullLoadThread
import ru.pelsatro.communication.LoadPhotoThread
import ru.pelsatro.communication.SendDocThread
import ru.pelsatro.communication.UpdateLoadThread
import ru.pelsatro.dbwidgets.ClientsActivity
import ru.pelsatro.dbwidgets.GoodGroupWidget
import ru.pelsatro.dbwidgets.SomethingChanged
import ru.pelsatro.documents.BuyActivity
import ru.pelsatro.documents.DocumentActivityHelper
import ru.pelsatro.documents.GoodsActivity
import ru.pelsatro.documents.OrderFilterDialog
import ru.pelsatro.documents.OrderItemActivity
import ru.pelsatro.documents.saleorder.GoodsFilter
import ru.pelsatro.documents.saleorder.SaleOrderAnketa
import ru.pelsatro.documents.saleorder.SaleOrderOther
import ru.belrorex.communication.SendPhotoThread

/** Shared callback; [classId] selects which listener body runs for [target]. */
class MainFormCallback3(private val classId: Int, private val target: Any) :
    Communication.MessageReceiver, OnSelectedListener, RunnableParametrized<Any?>, ExceptionListener,
    OrderFilterDialog.OnFilterChangedListener, SomethingChanged, NavigationBarView.OnItemSelectedListener {

    /**
     * Each branch sorts the error the same way. A MessageException shows only its message, and an
     * IOException shows a localized exchange-error title with the message. Anything else is logged
     * and shown by its toString, except in branch 17, which shows the message without logging.
     */
    override fun accept(throwable: Throwable) {
        when (classId) {
            16 -> {
                val dt = target as FullLoadThread
                val isTimeout = throwable is MessageException
                val act: IDataExchangeActivity = dt.activity
                if (isTimeout) {
                    act.AlertError(throwable.message)
                } else if (throwable is IOException) {
                    act.AlertError(Globals.context.getString(R.string.deError), throwable.message)
                } else {
                    Log.logError(throwable)
                    act.AlertError(throwable.toString())
                }
                dt.finalTask()
            }
            17 -> {
                val dt = target as SendDocThread
                val isTimeout = throwable is MessageException
                val act: IDataExchangeActivity = dt.Activity
                if (isTimeout) {
                    // Branch 17 sets errorFound in all three cases, so the flag is set before
                    // finalTask runs.
                    dt.errorFound = true
                    act.AlertError(throwable.message)
                } else if (throwable is IOException) {
                    dt.errorFound = true
                    act.AlertError(Globals.context.getString(R.string.msgDeError), throwable.message)
                } else {
                    dt.errorFound = true
                    act.AlertError(throwable.message)
                }
                dt.finalTask()
            }
            18, 19 -> {
                val dt = target as LoadPhotoThread
                val isTimeout = throwable is MessageException
                val act = dt.Activity as DataExchangeActivity
                if (isTimeout) {
                    act.AlertError(throwable.message)
                } else if (throwable is IOException) {
                    act.AlertError(Globals.context.getString(R.string.deError), throwable.message)
                } else {
                    Log.logError(throwable)
                    act.AlertError(throwable.toString())
                }
                // After the alert, the photo-loading branches close the exchange connection and
                // then show the send-complete message.
                dt.DE!!.disconnect()
                act.AlertMessage(Globals.context.getString(R.string.msgSendComplete))
            }
            20 -> {
                val dt = target as UpdateLoadThread
                val isTimeout = throwable is MessageException
                val act: IDataExchangeActivity = dt.activity
                if (isTimeout) {
                    act.AlertError(throwable.message)
                } else if (throwable is IOException) {
                    act.AlertError(Globals.context.getString(R.string.deError), throwable.message)
                } else {
                    Log.logError(throwable)
                    act.AlertError(throwable.toString())
                }
                dt.finalTask()
            }
            else -> {
                val dt = target as SendPhotoThread
                val isTimeout = throwable is MessageException
                val act: DataExchangeActivity = dt.Activity
                if (isTimeout) {
                    act.AlertError(throwable.message)
                } else if (throwable is IOException) {
                    act.AlertError(Globals.context.getString(R.string.deError), throwable.message)
                } else {
                    Log.logError(throwable)
                    act.AlertError(throwable.toString())
                }
                dt.DE?.disconnect()
                act.AlertMessage(Globals.context.getString(R.string.msgSendComplete))
            }
        }
    }

    /**
     * Both branches hide the dialog if it is showing and make the web view visible. Id 15 expects
     * the presenter's activity to be the ru.pelsatro InfoSettingsActivity, any other id the
     * ru.belrorex one.
     */
    fun finish() {
        if (classId == 15) {
            val presenter = target as InfoSettingsPresenter
            val act = presenter.activity as InfoSettingsActivity
            val dialog: Dialog? = act.dialog
            if (dialog != null && dialog.isShowing) dialog.hide()
            act.webView.visibility = View.VISIBLE
        } else {
            val presenter = target as InfoSettingsPresenter
            val act = presenter.activity as ru.belrorex.activity.info.InfoSettingsActivity
            val dialog: Dialog? = act.dialog
            if (dialog != null && dialog.isShowing) dialog.hide()
            act.webView.visibility = View.VISIBLE
        }
    }

    /**
     * The filter is stored first so that updateGoods and updateTitle both reflect it.
     */
    override fun onFilterChanged(filter: GoodsFilter) {
        val activity = (target as BuyActivity.FilterDialogLauncher).activity
        activity.filter = filter
        activity.updateGoods()
        activity.updateTitle()
    }

    /**
     * classId is not read here, and target is always treated as MainForm. Returning true for every
     * item lets the navigation bar show the tapped item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val form = target as MainForm
        if (item.itemId == R.id.dayReport) {
            val newIntent = Intent(Intent.ACTION_VIEW)
            newIntent.setClass(form, ru.pelsatro.app.SummaryActivity::class.java)
            form.startActivity(newIntent)
        }
        // The other items start the form's own 5.5 entries, as the 5.4 bar starts the 5.4 screens.
        if (item.itemId == R.id.nav_main) form.recreate()
        // These ids reuse entries that prepareMenu stored, so a tap opens the same screen as that
        // menu entry. dayReport maps to null and starts only the summary screen above, and nothing
        // starts when the key or its intent is missing.
        val key = when (item.itemId) {
            R.id.nav_complete_selling_point -> R.drawable.doc_zayavka
            R.id.nav_selling_point -> R.drawable.clients
            R.id.nav_orders -> R.drawable.journal_doc
            else -> null
        }
        key?.let { form.menuItems[it.toString()]?.intent }?.let { form.startActivity(it) }
        return true
    }

    override fun onSelected(view: View?) {
        when (classId) {
            11 -> {
                val dialog = target as BuyerCheckRecipientDialog
                dialog.paymentType = dialog.binding.widgetPaymentType.get() as PaymentType
                val binding = dialog.binding
                // The card row is visible only while the chosen payment type is a PaymentTypeCard.
                binding.rowPaymentCard.visibility =
                    if (dialog.binding.widgetPaymentType.get() is PaymentTypeCard)
                        View.VISIBLE else View.GONE
            }
            21 -> {
                val act = target as ClientsActivity
                act.updateList()
            }
            24 -> {
                val act = target as GoodsActivity
                val group = (act.findViewById<View?>(R.id.widgetFilter) as GoodGroupWidget).get()
                // A widget with no group is saved as FilterGoodGroup(null, null), so a cleared
                // selection is stored too before the list reloads.
                act.dbParams.saveGoodGroupFilter("GoodsActivity",
                    group ?: FilterGoodGroup(null, null))
                act.updateList()
            }
            25 -> {
                val act = target as OrderItemActivity
                act.bindingLayout.widgetPhotos!!.save()
            }
            else -> {
                // Any id other than 11, 21, 24 and 25 lands here and expects a SaleOrderOther; it
                // marks the sale order modified through its controller and applies the resulting
                // state.
                val activity = target as SaleOrderOther
                val saleOrderActivity = activity.saleOrderActivity
                val currentState = activity.saleOrderActivity.mState!!
                val state = saleOrderActivity.controller.setModified(currentState, true)
                activity.saleOrderActivity.setState(state)
            }
        }
    }

    /**
     * Ignores classId. It marks the owning sale-order activity modified and also sets the helper's
     * anketaModified flag.
     */
    override fun onSomethingChanged() {
        val form = target as SaleOrderAnketa
        val activity = form.activity
        val controller = activity.controller
        val mState = activity.mState!!
        activity.setState(controller.setModified(mState, true))
        form.activity.helper.anketaModified = true
    }

    /**
     * Id 12 shows the loaded bitmap, or the nophoto placeholder when the value is null. Every
     * other id expects a DocumentActivityHelper: a null value does nothing, while a
     * MessageException interrupts any document printer, is traced and logged, and is then shown on
     * the helper's activity.
     */
    override fun run(value: Any?) {
        if (classId == 12) {
            val bmp = value as Bitmap?
            (target as AsyncImageView).let { if (bmp != null) it.setImageBitmap(bmp) else it.setImageResource(
                R.drawable.nophoto) }
        } else {
            val ex = value as MessageException?
            val helper = target as DocumentActivityHelper
            ex?.let {
                helper.docPrinter?.interrupt()
                Log.trace(it)
                Log.logError(it)
                Log.alertError(helper.activity, it)
            }
        }
    }

    /**
     * Id 8 appends each text, prefixed with a newline, to the exchange activity and does nothing
     * when that activity is null. Any other id collects the texts into the target list.
     */
    override fun showMessage(text: String?) {
        if (classId == 8) {
            val exchange = target as DataExchange
            exchange.Activity?.AppendText("\n$text")
        } else {
            (target as ArrayList<String?>).add(text)
        }
    }
}
