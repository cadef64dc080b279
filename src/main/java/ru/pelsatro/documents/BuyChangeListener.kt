/*
 * Relays widget changes to BuyActivity. Any SomethingChanged event sets helper.anketaModified,
 * marks the document modified and refreshes the title. onSelected uses classId to pick the
 * contract, good-group or price-type handler, or a generic refresh.
 */
package ru.pelsatro.documents

import android.view.View

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.widgets.OnSelectedListener
import ru.drarilix.multiversion.dbobjects.Contract
import ru.pelsatro.dbwidgets.ContractWidget
import ru.pelsatro.dbwidgets.GoodGroupWidget
import ru.pelsatro.dbwidgets.SomethingChanged

internal class BuyChangeListener(private val activity: BuyActivity, private val classId: Int) : SomethingChanged, OnSelectedListener {

    override fun onSomethingChanged() {
        activity.helper.anketaModified = true
        activity.setModified(true)
        activity.updateTitle()
    }

    override fun onSelected(view: View) {
        when (classId) {
            0 -> activity.OnContractChanged()
            2 -> {
                val widget = activity.findViewById<ContractWidget>(R.id.SpinnerContract)
                // Runs only when the contract names a firm. If that firm differs from the
                // document's firm, the widget is reset to a fresh Contract for the current client.
                // The firm id is then copied in and the contract change handled.
                if (activity.Doc!!.contract!!.FirmId.isNotEmpty()) {
                    if (activity.Doc!!.contract!!.FirmId != activity.Doc!!.firm!!.Id) {
                        widget.set(Contract(activity.dbParams, activity.db))
                        widget.ClientId = activity.Doc!!.client!!.Id
                    }
                    widget.FirmId = activity.Doc!!.firm!!.Id
                    activity.OnContractChanged()
                }
                // Goods are refreshed whether or not the contract branch ran.
                activity.updateGoods()
            }
            3 -> {
                // Only the first group change while the flag is set saves the chosen group as the
                // "BuyActivity" filter; later changes just refresh the goods.
                if (activity.firstChangeGoodGroup) {
                    activity.firstChangeGoodGroup = false
                    val group = activity.findViewById<GoodGroupWidget>(R.id.widgetFilter).get()
                    activity.dbParams.saveGoodGroupFilter("BuyActivity", group)
                }
                activity.updateGoods()
            }
            4 -> activity.OnPriceTypeChanged()
            else -> {
                // Ids 1 and anything above 4 end up here: mark modified, then update the title and
                // info fields.
                activity.setModified(true)
                activity.updateTitle()
                activity.updateInfoFields()
            }
        }
    }
}
