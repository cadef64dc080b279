/*
 * Implements FRDriver with no fiscal register behind it. It reports that it has no printer
 * interface. Its toString returns a localized label from resources. Every FRDriver member it
 * overrides, except hasPrinterInterface and toString, throws NotImplementedError, save and stop
 * included. init, getSettingsIntent and onSettingsIntentResult keep the base defaults, so they do
 * nothing or return null.
 */
package ru.drarilix.print.fr_driver

import android.content.Context

import kotlin.NotImplementedError

import okhttp3.ConnectionPool

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.BuyerCheckRecipient
import ru.drarilix.print.PrintAppPreferences
import ru.drarilix.print.PrintableDocumentCheck
import ru.drarilix.print.io.PrinterInterface

/**
 * The context is used only to look up the toString label.
 */
class NoFR(context: Context) : FRDriver() {
    val context: Context
    /**
     * Overrides the base default of true.
     */
    override val hasPrinterInterface: Boolean
        get() = false

    /**
     * NotImplementedError extends Error, not Exception, so handlers that catch Exception or
     * MessageException do not catch it.
     */
    override fun xReport(ifs: PrinterInterface, agentName: String) {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    override fun zReport(ifs: PrinterInterface, agentName: String) {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    override fun setupFr(
        ifs: PrinterInterface,
        agentName: String,
        preferences: PrintAppPreferences?
    ): Boolean {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    override fun cashIn(ifs: PrinterInterface, amount: Double, agentName: String): String {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    override fun cashOut(ifs: PrinterInterface, amount: Double, agentName: String): String {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    override fun Payment(
        ifs: PrinterInterface,
        doc: PrintableDocumentCheck,
        agentName: String,
        recipient: BuyerCheckRecipient
    ) {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    override fun Order(
        ifs: PrinterInterface,
        doc: PrintableDocumentCheck,
        agentName: String,
        recipient: BuyerCheckRecipient
    ) {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    override fun Sale(
        ifs: PrinterInterface,
        doc: PrintableDocumentCheck,
        agentName: String,
        recipient: BuyerCheckRecipient
    ) {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    override fun Return(
        ifs: PrinterInterface,
        doc: PrintableDocumentCheck,
        agentName: String,
        recipient: BuyerCheckRecipient
    ) {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    override fun repeatDocument(
        ifs: PrinterInterface,
        doc: PrintableDocumentCheck,
        agentName: String
    ) {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    override fun closeRegistration(ifs: PrinterInterface, agentName: String) {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    override fun OfdExchange(
        ifs: PrinterInterface,
        agentName: String,
        pool: ConnectionPool?
    ): Boolean {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    /**
     * Unlike the base defaults, stop and save throw here as well, so even shutdown and saving
     * calls on this driver raise NotImplementedError.
     */
    override fun stop() {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    override fun save(preferences: PrintAppPreferences?) {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    /**
     * Returns a string representation of the object.
     */
    override fun toString(): String {
        // Read from resources on every call, so it follows the context's current locale.
        return context.getString(R.string.noCashRegister)
    }

    /**
     * Assigns the constructor parameter to the property declared above without an initializer.
     */
    init {
        this.context = context
    }
}
