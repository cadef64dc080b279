/*
 * Maps the views gathered in SaleOrderClient.onCreateView onto the binding's named view
 * properties. It casts each field of the holder object to its widget type, and it adds
 * widgetStorage to the properties inherited from SaleOrderClientBinding54.
 */
package ru.belrorex.documents.saleorder

import android.widget.ScrollView
import android.widget.TextView

import androidx.work.impl.model.AppWorkSpecDao_Impl as WorkSpecDao_Impl

import com.google.android.material.button.MaterialButton

import ru.drarilix.multiversion.dbwidgets.CheckBoxWidget
import ru.pelsatro.dbwidgets.ClientWidget
import ru.pelsatro.dbwidgets.ContractWidget
import ru.pelsatro.dbwidgets.DateWidget
import ru.pelsatro.dbwidgets.DiscountWidget
import ru.pelsatro.dbwidgets.FirmWidget
import ru.pelsatro.dbwidgets.PriceTypeWidget
import ru.pelsatro.dbwidgets.StorageWidget
import ru.pelsatro.documents.saleorder.SaleOrderClientBinding54

/**
 * Each cast throws ClassCastException during construction if the holder's field at that position
 * holds a different view type than the one expected.
 */
class SaleOrderClientBinding55(binding: WorkSpecDao_Impl) : SaleOrderClientBinding54() {

    /**
     * Declared only here, so SaleOrderClient must cast bindingLayout to SaleOrderClientBinding55
     * to reach it.
     */
    val widgetStorage: StorageWidget

    init {
        // This is the view that onCreateView returns as the fragment's root.
        root = binding.__db as ScrollView
        buttonBackgroundSend = binding.__insertionAdapterOfWorkSpec as MaterialButton
        buttonSend = binding.__preparedStmtOfDelete as MaterialButton
        buttonStopBackgroundSend = binding.__preparedStmtOfSetState as MaterialButton
        textAboutClient = binding.__preparedStmtOfSetCancelledState as TextView
        textDocNum = binding.__preparedStmtOfIncrementPeriodCount as TextView
        widgetClient = binding.__preparedStmtOfSetOutput as ClientWidget
        widgetContract = binding.__preparedStmtOfSetLastEnqueueTime as ContractWidget
        widgetDiscount = binding.__preparedStmtOfIncrementWorkSpecRunAttemptCount as DiscountWidget
        widgetDocDate = binding.__preparedStmtOfResetWorkSpecRunAttemptCount as DateWidget
        widgetFirm = binding.__preparedStmtOfResetWorkSpecNextScheduleTimeOverride as FirmWidget
        widgetPassable = binding.__preparedStmtOfMarkWorkSpecScheduled as CheckBoxWidget
        widgetPriceType = binding.__preparedStmtOfResetScheduledState as PriceTypeWidget
        widgetStorage = binding.__preparedStmtOfSetStopReason as StorageWidget

    }
}
