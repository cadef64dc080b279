/*
 * Reacts to a selection in one of the movement screen's widgets, picked by classId. Case 0 marks
 * the document modified, recalculates prices, then refreshes the info fields and the goods. Cases
 * 1–4 all run the same steps: they mark the document modified and pass the view to
 * onSomeReqChanged. They then recompute Doc.Requisites with CodecLookup.updateDefaultValues, push
 * the result into the requisites widget only when it differs, and reload the goods. Any other
 * classId handles the goods-group filter: it saves the filter to the current database only on the
 * first change, then reloads the goods.
 */
package ru.belrorex.documents

import android.view.View

import com.huawei.hms.core.aidl.CodecLookup

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.widgets.OnSelectedListener
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbwidgets.RequisitesWidget
import ru.pelsatro.dbwidgets.GoodGroupWidget

class MovementSelectedListener(
    private val activity: MovementActivity,
    private val classId: Int,
) : OnSelectedListener {
    override fun onSelected(view: View) {
        val a = activity
        when (classId) {
            0 -> {
                a.setModified(true)
                a.updateTitle()
                // Prices are recalculated before the info fields and the goods list are refreshed,
                // so both display the new values.
                a.recalcPrices()
                a.updateInfoFields()
                a.updateGoods()
            }
            1 -> {
                a.setModified(true)
                a.updateTitle()
                a.onSomeReqChanged.onSelected(view)
                // Inside apply, contextDrariLix is the receiver that dbParams and db resolve on,
                // and headerTable!! throws if the header table is missing.
                a.contextDrariLix.apply {
                    a.Doc.Requisites = (
                        CodecLookup.updateDefaultValues(
                            dbParams, db, a.Doc.Requisites, a.Doc,
                            a.Doc.headerTable!!.Id
                        )
                    )
                }
                val wdRequisites = a.findViewById<RequisitesWidget>(R.id.viewReq)
                // The widget is written only when its value differs from the recomputed
                // requisites.
                if (a.Doc.Requisites != wdRequisites.get()) {
                    wdRequisites.set(a.Doc.Requisites)
                }
                a.updateGoods()
            }
            2 -> {
                a.setModified(true)
                a.updateTitle()
                a.onSomeReqChanged.onSelected(view)
                a.contextDrariLix.apply {
                    a.Doc.Requisites = (
                        CodecLookup.updateDefaultValues(
                            dbParams, db, a.Doc.Requisites, a.Doc,
                            a.Doc.headerTable!!.Id
                        )
                    )
                }
                val wdRequisites = a.findViewById<RequisitesWidget>(R.id.viewReq)
                if (a.Doc.Requisites != wdRequisites.get()) {
                    wdRequisites.set(a.Doc.Requisites)
                }
                a.updateGoods()
            }
            3 -> {
                a.setModified(true)
                a.updateTitle()
                a.onSomeReqChanged.onSelected(view)
                a.contextDrariLix.apply {
                    a.Doc.Requisites = (
                        CodecLookup.updateDefaultValues(
                            dbParams, db, a.Doc.Requisites, a.Doc,
                            a.Doc.headerTable!!.Id
                        )
                    )
                }
                val wdRequisites = a.findViewById<RequisitesWidget>(R.id.viewReq)
                if (a.Doc.Requisites != wdRequisites.get()) {
                    wdRequisites.set(a.Doc.Requisites)
                }
                a.updateGoods()
            }
            4 -> {
                a.setModified(true)
                a.updateTitle()
                a.onSomeReqChanged.onSelected(view)
                a.contextDrariLix.apply {
                    a.Doc.Requisites = (
                        CodecLookup.updateDefaultValues(
                            dbParams, db, a.Doc.Requisites, a.Doc,
                            a.Doc.headerTable!!.Id
                        )
                    )
                }
                val wdRequisites = a.findViewById<RequisitesWidget>(R.id.viewReq)
                if (a.Doc.Requisites != wdRequisites.get()) {
                    wdRequisites.set(a.Doc.Requisites)
                }
                a.updateGoods()
            }
            else -> {
                // widgetFilter
                if (a.firstChangeGoodGroup) {
                    a.firstChangeGoodGroup = false
                    val filter = a.findViewById<GoodGroupWidget>(R.id.widgetFilter).get()
                    Globals.CurrentDatabase.saveGoodGroupFilter(
                        MovementActivity::class.java.simpleName,
                        filter
                    )
                }
                a.updateGoods()
            }
        }
    }
}
