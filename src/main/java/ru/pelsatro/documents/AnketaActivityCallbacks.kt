/*
 * Handles the questionnaire screen's callbacks in a single class, choosing the action by the
 * number it was built with. An answer change marks the document modified. A selection either
 * reloads the form, stores and applies the goods filter, or runs the client change flow. The same
 * class serves as the list view mode controller, reading and changing the mode and sort order on
 * the activity.
 */
package ru.pelsatro.documents

import android.app.AlertDialog
import android.util.TypedValue
import android.view.View

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.huawei.hms.core.aidl.CodecLookup

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.common.widgets.OnSelectedListener
import ru.drarilix.common.widgets.OutlinedComboBoxWidget
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup
import ru.drarilix.multiversion.dbwidgets.RequisitesWidget
import ru.drarilix.multiversion.documents.GoodsTableAdapter.ListViewMode
import ru.drarilix.multiversion.photo.CarouselPhotosWidget
import ru.pelsatro.dbwidgets.AnketaWidget
import ru.pelsatro.dbwidgets.ClientWidget
import ru.pelsatro.dbwidgets.GoodGroupWidget
import ru.pelsatro.dbwidgets.SomethingChanged

/**
 * n selects the branch in onSelected: 1 and 2 have their own branches, and any other value runs
 * the client change flow.
 */
class AnketaActivityCallbacks(val activity: AnketaActivity, private val n: Int) : SomethingChanged,
    OnSelectedListener, DocumentActivityHelper.ListViewModeController {
    /**
     * Sets helper.anketaModified, so that a later client change stores the widget's answers before
     * the form is reloaded.
     */
    override fun onSomethingChanged() {
        activity.helper.anketaModified = true
        activity.setModified(true)
        activity.updateTitle()
    }

    override fun onSelected(view: View?) {
        when (n) {
            1 -> {
                // Rebuilds the form tabs for the newly selected form and marks the document
                // changed.
                activity.updateAnketa()
                activity.setModified(true)
                activity.updateTitle()
            }
            2 -> {
                // Every filter change the user picks is saved as the stored goods group filter.
                activity.firstChangeGoodGroup = false
                val filter: FilterGoodGroup = activity.findViewById<GoodGroupWidget>(R.id.widgetFilter).get()
                activity.dbParams.saveGoodGroupFilter("AnketaActivity", filter)
                activity.updateGoods()
            }
            else -> {
                // Обработчик смены клиента
                val afterComment = Runnable { activity.onUpdateWorkTime() }
                val newClient =
                    Runnable label@{
                        activity.helper.setModified(true)
                        try {
                            // A client rejected by the location check is replaced with an empty
                            // Client. The widget is refreshed without firing this listener again,
                            // and the rest of the flow is skipped.
                            activity.checkClientLocation(activity.Doc.Client)
                        } catch (ex: MessageException) {
                            activity.Doc.Client = Client(activity.dbParams, activity.db)
                            val widgetClient: ClientWidget = activity.findViewById<ClientWidget>(R.id.widgetClient)
                            widgetClient.updateWithoutEvents()
                            Log.alertError(activity, ex)
                            return@label
                        }
                        val clientComment = activity.Doc.Client!!.internalProps.comment
                        if (clientComment.isNotEmpty()) {
                            val typedValue = TypedValue()
                            var builder: MaterialAlertDialogBuilder? = null
                            var ab: AlertDialog.Builder? = null
                            // The Material dialog builder is used when the theme resolves
                            // actionBarStyle, and the platform AlertDialog otherwise. Exactly one
                            // builder is non-null, and the elvis chains call that one.
                            if (activity.theme
                                    .resolveAttribute(
                                        R.attr.actionBarStyle,
                                        typedValue,
                                        true,
                                    )
                            ) {
                                builder = MaterialAlertDialogBuilder(activity)
                            } else {
                                ab = AlertDialog.Builder(activity)
                            }
                            builder?.setMessage(clientComment)
                                ?: ab?.setMessage(clientComment)
                            builder?.setPositiveButton("ОК", null) ?: ab?.setPositiveButton(
                                "ОК",
                                null,
                            )
                            builder?.setOnDismissListener {
                                afterComment.run()
                            } ?: ab?.setOnDismissListener {
                                afterComment.run()
                            }
                            builder?.show() ?: ab!!.show()
                        } else afterComment.run()
                        activity.findViewById<CarouselPhotosWidget>(R.id.viewPhotos)
                            .set(activity.Doc)
                        activity.updateClientInfo()
                        // Answers typed so far are saved into the document before updateAnketa
                        // reloads the widget from Doc.FormAnswer.
                        if (activity.helper.anketaModified) activity.Doc.FormAnswer =
                            activity.findViewById<AnketaWidget>(R.id.anketaMain).serialize()
                        val widgetForm: OutlinedComboBoxWidget = activity.findViewById<OutlinedComboBoxWidget>(R.id.widgetForm)
                        // The client's own form becomes the selected form.
                        widgetForm.set(activity.Doc.Client!!.internalProps.form)
                        activity.updateAnketa()
                        // Requisite defaults are recomputed for the new client, and the widget is
                        // set only when the text differs.
                        activity.Doc.Requisites = CodecLookup.updateDefaultValues(
                            activity.contextDrariLix.dbParams,
                            activity.contextDrariLix.db,
                            activity.Doc.Requisites,
                            activity.Doc,
                            activity.Doc.headerTable.Id,
                        )
                        val viewReq: RequisitesWidget = activity.findViewById<RequisitesWidget>(R.id.viewReq)
                        if (activity.Doc.Requisites != viewReq.get()) {
                            viewReq.set(activity.Doc.Requisites)
                        }
                        // Sales help is reloaded for the new client before the goods list is
                        // refreshed.
                        activity.updateSalesHelp()
                        activity.updateGoods()
                    }
                newClient.run()
            }
        }
    }

    override fun getSortOrder(): DocumentActivityHelper.SortOrder {
        return activity.sortOrder
    }

    override fun getListViewMode(): ListViewMode? {
        return activity.listViewMode
    }

    override fun setListViewModeSaving(value: ListViewMode?) {
        // Saves the layout manager state, applies the new mode, then restores the state so the
        // scroll position survives the change.
        val layoutState = activity.GoodsView.layoutManager!!.onSaveInstanceState()
        DocumentActivityHelper.setListViewMode(activity, activity.GoodsView, activity.listModeViews, value!!)
        activity.GoodsView.layoutManager!!.onRestoreInstanceState(layoutState)
    }

    override fun setSortOrderSaving(value: DocumentActivityHelper.SortOrder) {
        activity.sortOrder = value
        // Rebuilds the goods adapter after storing the new order.
        activity.resetGoodsAdapter()
    }
}
