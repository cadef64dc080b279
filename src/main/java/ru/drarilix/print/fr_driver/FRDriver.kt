/*
 * Defines the contract for fiscal register drivers: settings handling plus the register
 * operations. Each operation receives the PrinterInterface channel to use and the agent name, and
 * is declared to throw MessageException. Settings pass through init, save, getSettingsIntent and
 * onSettingsIntentResult. By default getSettingsIntent returns null and both init and the result
 * handler do nothing.
 */
package ru.drarilix.print.fr_driver

import android.app.Activity
import android.content.Intent

import okhttp3.ConnectionPool

import ru.drarilix.common.BuyerCheckRecipient
import ru.drarilix.common.MessageException
import ru.drarilix.print.FRSettingsActivity
import ru.drarilix.print.PrintAppPreferences
import ru.drarilix.print.PrintableDocumentCheck
import ru.drarilix.print.io.PrinterInterface

abstract class FRDriver
{
  /** The channel chosen on the settings screen, and whether the driver's own settings may replace it. */
  var printerInterface: PrinterInterface? = null
  var changePrinterInterfaceOnSettingsChange = true
  // The default is a no-op, so drivers without stored settings need not override it.
  open fun init(c: Activity, ifs: PrinterInterface, preferences: PrintAppPreferences?){}
  abstract fun save(preferences: PrintAppPreferences?)
  // A driver that offers no settings screen of its own can keep this default and return null.
  open fun getSettingsIntent(activity: FRSettingsActivity, ifs: PrinterInterface): Intent? {
    return null
  }
  open fun onSettingsIntentResult(c: FRSettingsActivity, ifs: PrinterInterface, requestCode: Int, data: Intent) {}

  @Throws(MessageException::class)
  abstract fun xReport(ifs: PrinterInterface, agentName: String)

  @Throws(MessageException::class)
  abstract fun zReport(ifs: PrinterInterface, agentName: String)

  @Throws(MessageException::class)
  abstract fun setupFr(ifs: PrinterInterface, agentName: String, preferences: PrintAppPreferences?): Boolean
  // True by default; NoFR overrides it to false.
  open val hasPrinterInterface: Boolean
    get() = true

  @Throws(MessageException::class)
  abstract fun cashIn(ifs: PrinterInterface, amount: Double, agentName: String): String

  @Throws(MessageException::class)
  abstract fun cashOut(ifs: PrinterInterface, amount: Double, agentName: String): String


  // The four document operations share one signature: channel, check document, agent name and
  // buyer recipient.
  @Throws(MessageException::class)
  abstract fun Payment(ifs: PrinterInterface, doc: PrintableDocumentCheck, agentName: String, recipient: BuyerCheckRecipient)

  @Throws(MessageException::class)
  abstract fun Order(ifs: PrinterInterface, doc: PrintableDocumentCheck, agentName: String, recipient: BuyerCheckRecipient)

  @Throws(MessageException::class)
  abstract fun Sale(ifs: PrinterInterface, doc: PrintableDocumentCheck, agentName: String, recipient: BuyerCheckRecipient)

  @Throws(MessageException::class)
  abstract fun Return(ifs: PrinterInterface, doc: PrintableDocumentCheck, agentName: String, recipient: BuyerCheckRecipient)

  @Throws(MessageException::class)
  abstract fun repeatDocument(ifs: PrinterInterface, doc: PrintableDocumentCheck, agentName: String)

  @Throws(MessageException::class)
  abstract fun closeRegistration(ifs: PrinterInterface, agentName: String)

  // Takes an optional okhttp ConnectionPool and reports its outcome as a Boolean.
  @Throws(MessageException::class)
  abstract fun OfdExchange(ifs: PrinterInterface, agentName: String, pool: ConnectionPool?): Boolean
  abstract fun stop()
}
