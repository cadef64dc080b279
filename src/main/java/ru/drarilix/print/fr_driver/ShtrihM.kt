/*
 * Drives a fiscal register through the classic_interface library. Device operations open a
 * connection over Wi-Fi or Bluetooth, bring the device back to an idle state, run one command
 * sequence and disconnect, all inside executeSafely. Sale, payment, order and return checks go
 * through printSaleOrder, which reads document, row and client values from an ExpressionEvaluator
 * filled by PrintableDocumentCheck, opens a check, registers each row through itemAction, sets
 * payment totals and closes the check. Status codes pass through checkResult, and executeSafely
 * turns any failure into MessageException. The fiscal number read back is handed to the check on
 * the main thread, and settings travel as JSON between preferences, the settings activity and this
 * object.
 */
package ru.drarilix.print.fr_driver

import android.app.Activity
import android.content.Context
import android.content.Intent
import java.math.BigInteger
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import okhttp3.ConnectionPool
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.BuyerCheckRecipient
import ru.drarilix.common.ExpressionEvaluator
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.common.MoneyUtils
import ru.drarilix.common.PaymentTypeCard
import ru.drarilix.common.PaymentTypeCash
import ru.drarilix.common.barcode.MarkCodeParser
import ru.drarilix.print.FRSettingsActivity
import ru.drarilix.print.PrintAppPreferences
import ru.drarilix.print.PrintableDocumentCheck
import ru.drarilix.print.io.FRBluetoothInterface
import ru.drarilix.print.io.FRWiFiInterface
import ru.drarilix.print.io.PrinterInterface
import ru.talrevo.fr_drv_ng.classic_interface.classic_interface

class ShtrihM(context: Context) : FRDriver() {

    val context: Context = context

    /**
     * Starts at FFD 1.2 and is replaced by init or onSettingsIntentResult; versionFfd decides how
     * buyer data and mark codes are sent in setClientInfo and itemAction.
     */
    var settings = ShtrihMSettings(VersionFfd.VERSION_1_2)

    /**
     * Raised only by checkResult for a non-zero library status, so executeSafely can tell device
     * errors from other failures and keep the cause when wrapping them.
     */
    class DriverException(message: String) : Exception(message)

    /**
     * Created on first use and cancelled by stop(); after that, fiscal numbers from later checks
     * are no longer delivered to the document.
     */
    private val scope: CoroutineScope by lazy { CoroutineScope(Dispatchers.Default) }

    companion object {

        /**
         * Any non-zero status is an error. The text is "code: description", taken from
         * ShtrihMErrors or a fallback; for example, a code missing from the table gives "code:
         * Неизвестная ошибка".
         */
        fun checkResult(code: Int) {
            if (code != 0) {
                val message = ShtrihMErrors.errors.get(code) ?: "Неизвестная ошибка"
                throw DriverException(String.format("%d: %s", code, message))
            }
        }

        /**
         * Reads the register into the library's operation register field and returns it as a
         * decimal string. The status of GetOperationReg is not checked, so the field's current
         * content is returned either way.
         */
        fun getDocNumber(classicInterface: classic_interface): String {
            // Номер документа получаем путем вызова регистра №152
            classicInterface.Set_RegisterNumber(152)
            classicInterface.GetOperationReg()
            // Возвращаем номер документа
            return classicInterface.Get_ContentsOfOperationRegister().toString()
        }

        /**
         * Splits text into pieces that each fit one printed line and prints them one by one. An
         * empty text prints nothing.
         */
        fun printLong(
            classicInterface: classic_interface,
            text: String
        ) {
            checkResult(classicInterface.GetFontMetrics())
            // Characters per line, not lines: the print width divided by one character's width.
            // For example, a width of 576 and a character width of 12 give chunks of 48
            // characters.
            val linesPerChunk = classicInterface.Get_PrintWidth() / classicInterface.Get_CharWidth()
            text.chunked(linesPerChunk).forEach {
                classicInterface.Set_StringForPrinting(it)
                classicInterface.PrintString()
            }
        }

        /**
         * Brings the device to a state where a new document can be opened, and is called before
         * and after every operation in executeSafely. ECRMode is read again before each check, so
         * the state left by one step (for example, a session just opened) is the one the next
         * check sees.
         */
        @Throws(MessageException::class)
        fun resetToMonitorState(classicInterface: classic_interface) {
            // Принтер ждёт команду продолжения печати
            if (classicInterface.Get_ECRAdvancedMode() == 3) {
                checkResult(classicInterface.ContinuePrint())
                checkResult(classicInterface.WaitForPrinting())
            }
            // A session older than 24 hours cannot be continued from here; the user must close it
            // with a Z-report before any further document.
            if (classicInterface.Get_ECRMode() == classic_interface.PrinterMode.PM_SessionOpenOver24h.swigValue()) {
                throw MessageException("Необходимо снять Z-отчёт")
            }
            if (classicInterface.Get_ECRMode() == classic_interface.PrinterMode.PM_SessionClosed.swigValue()) {
                checkResult(classicInterface.OpenSession())
                checkResult(classicInterface.WaitForPrinting())
            }
            // A document left open by an earlier failed operation is cancelled so that the next
            // OpenCheck starts clean.
            if (classicInterface.Get_ECRMode() == classic_interface.PrinterMode.PM_OpenedDocument.swigValue()) {
                checkResult(classicInterface.SysAdminCancelCheck())
                checkResult(classicInterface.WaitForPrinting())
            }
        }

        /**
         * Fills all sixteen payment slots and the tax slots before the check is closed: cash goes
         * to slot 1, card to slot 2, prepayment to slot 14 and bonus to slot 15. Every other slot,
         * rounding and all tax sums are set to zero, so values left by an earlier command are not
         * carried over.
         */
        fun setTotals(classicInterface: classic_interface, receipt: Double, card: Double, bonus: Double, prepayment: Double) {
            // Массив сумм типов оплаты
            classicInterface.Set_Summ1(receipt.toFRMoney()) // 1 - сумма в наличных
            classicInterface.Set_Summ2(card.toFRMoney()) // 2 - сумма по карте
            classicInterface.Set_Summ3(0)
            classicInterface.Set_Summ4(0)
            classicInterface.Set_Summ5(0)
            classicInterface.Set_Summ6(0)
            classicInterface.Set_Summ7(0)
            classicInterface.Set_Summ8(0)
            classicInterface.Set_Summ9(0)
            classicInterface.Set_Summ10(0)
            classicInterface.Set_Summ11(0)
            classicInterface.Set_Summ12(0)
            classicInterface.Set_Summ13(0)
            classicInterface.Set_Summ14(prepayment.toFRMoney())
            classicInterface.Set_Summ15(bonus.toFRMoney())
            classicInterface.Set_Summ16(0)
            classicInterface.Set_RoundingSumm(0) // округление
            // Массив сумм налогов
            classicInterface.Set_TaxValue1(0)
            classicInterface.Set_TaxValue2(0)
            classicInterface.Set_TaxValue3(0)
            classicInterface.Set_TaxValue4(0)
            classicInterface.Set_TaxValue5(0)
            classicInterface.Set_TaxValue6(0)
        }

        /**
         * Public entry for sale, payment and order checks; returns are reached only through the
         * private overload with isReturn set.
         */
        internal fun printSaleOrder(
            m: ShtrihM,
            classicInterface: classic_interface,
            check: PrintableDocumentCheck,
            correction: Boolean,
            recipient: BuyerCheckRecipient
        ): String = printSaleOrder(m, classicInterface, check, correction, recipient, false)

        /**
         * Prints one check from the document and returns the fiscal document number read after
         * closing. The evaluator is filled in document order: document start, document header,
         * page start and page header, then per row, then page and document footers. Values must
         * therefore be read only after the matching set call. The check and its items use
         * different type codes: 2 and 2 for a return, 0 and 1 otherwise.
         */
        private fun printSaleOrder(
            m: ShtrihM,
            classicInterface: classic_interface,
            check: PrintableDocumentCheck,
            correction: Boolean,
            recipient: BuyerCheckRecipient,
            isReturn: Boolean
        ): String {
            classicInterface.Set_Password(m.settings.password)
            val evaluator = ExpressionEvaluator(m.context)
            check.onStartDocument(evaluator, null)
            evaluator.setVariable(1, "Page", "Number")
            check.setDocHeaderVariables(evaluator)

            classicInterface.Set_CheckType(if (isReturn) 2 else 0)
            checkResult(classicInterface.OpenCheck())
            val itemCheckType = if (isReturn) 2 else 1

            // Characters up to and including a space are stripped; an address that becomes empty
            // sends no customer e-mail.
            val email = recipient.address.trim { it <= ' ' }
            if (email.isNotEmpty()) {
                classicInterface.Set_CustomerEmail(email)
                classicInterface.FNSendCustomerEmail()
            }

            val buyerInn = evaluator.getStringVariable("Client", "INN")
            val buyerName = evaluator.getStringVariable("Client", "OfficialName")
            // Buyer data is sent right after OpenCheck and before any item; setClientInfo skips it
            // when the name or INN is blank.
            m.setClientInfo(classicInterface, buyerName, buyerInn)

            val docName = evaluator.getStringVariable("Doc", "Descr")
            val docNumber = evaluator.getStringVariable("Doc", "Number")

            check.onStartPage(evaluator)
            evaluator.setVariable(1, "Page", "Number")
            check.setPageHeaderVariables(evaluator)

            classicInterface.Set_WrapStrings(true)
            // Wrapping is enabled before the title line, which prints "№number" only when the
            // document number is non-empty.
            printLong(classicInterface, "$docName ${if (docNumber.isNotEmpty()) "№$docNumber" else ""}")

            val payment = recipient.paymentType
            val isCard = payment is PaymentTypeCard
            if (isCard) {
                val card = recipient.paymentCard
                if (card.trim { it <= ' ' }.isNotEmpty()) {
                    classicInterface.Set_StringForPrinting("Банковская карта: $card")
                    classicInterface.PrintString()
                }
            }

            // Firm-level flag read once; when it is not 1, every item is sent with tax code 4
            // regardless of its VAT rate.
            val useVat = evaluator.getIntVariable("Firm", "UseVat") == 1
            for (rowIndex in 0 until check.rowCount) {
                evaluator.setVariable(rowIndex + 1, "Row", "Number")
                check.setDocRowVariables(rowIndex, evaluator)

                // Dashes at either end are stripped, so a placeholder "-" becomes empty and no
                // customs tag is sent for the row.
                val gtd = evaluator.getStringVariable("Row", "GTD").trim { it == '-' }
                val countryCode = evaluator.getStringVariable("Row", "CountryCode")
                val name = evaluator.getStringVariable("Row", "GoodFullName")
                    .getGoodFullName(gtd, evaluator.getStringVariable("Row", "Country"))
                val unitDescr = evaluator.getStringVariable("Row", "UnitDescr")
                val unitCode = evaluator.getStringVariable("Row", "UnitCode")
                val goodFract = (evaluator.getIntVariable("Row", "GoodFract")) != 0
                var count = evaluator.getDoubleVariable("Row", "Count")
                var bonus = evaluator.getDoubleVariable("Row", "Bonus")
                evaluator.getDoubleVariable("Row", "Price")

                val rowSum = evaluator.getDoubleVariable("Row", "Sum")
                // Unit price is derived from the row sum and the full count, before the loops
                // below reduce the count. For example, a sum of 300 and a count of 3 give a price
                // of 100.
                val price = rowSum / count
                // Mark codes arrive as one string joined with ", "; each becomes one list entry
                // and is used at most once.
                val labels = evaluator.getStringVariable("Row", "Labels")
                val featureCodes: MutableList<String> = if (labels.isNotEmpty()) {
                    labels.split(", ").toMutableList()
                } else {
                    mutableListOf()
                }
                val vat = evaluator.getDoubleVariable("Row", "VatValue").roundToInt()
                // Order checks are sent with sign 4, all other checks with sign 1.
                val paymentTypeSign = if (correction) 4 else 1
                // The running state is threaded through every itemAction call of the row, and each
                // call returns the state for the next one.
                var runningSum = MoneyUtils.RunningSum(0.0, 0.0)
                // Each mark code needs its own item of quantity 1. For example, count 3 with
                // labels "A, B" gives two items with codes A and B; the loop below then adds one
                // item of quantity 1 without a code.
                while (count > 0 && featureCodes.isNotEmpty()) {

                    runningSum = m.itemAction(
                        classicInterface,
                        itemCheckType,
                        paymentTypeSign,
                        name,
                        unitDescr,
                        unitCode,
                        goodFract,
                        1.0,
                        price,
                        useVat,
                        vat,
                        gtd,
                        countryCode,
                        featureCodes.removeAt(0),
                        runningSum
                    )
                    count--
                }
                // Whatever quantity is left after the marked units goes out as one unmarked item.
                // For example, a count of 2.5 with one label gives 1 marked unit, then 1.5
                // unmarked.
                if (count > 0.0) {
                    runningSum = m.itemAction(
                        classicInterface,
                        itemCheckType,
                        paymentTypeSign,
                        name,
                        unitDescr,
                        unitCode,
                        goodFract,
                        count,
                        price,
                        useVat,
                        vat,
                        gtd,
                        countryCode,
                        null,
                        runningSum
                    )
                }
                // Bonus units are sent at price 0 and take any mark codes left over from the sold
                // units. For example, count 1, bonus 1 and labels "A, B" give code A to the sold
                // item and code B to the bonus item.
                while (bonus > 0 && featureCodes.isNotEmpty()) {
                    runningSum = m.itemAction(
                        classicInterface,
                        itemCheckType,
                        paymentTypeSign,
                        name,
                        unitDescr,
                        unitCode,
                        goodFract,
                        1.0,
                        0.0,
                        useVat,
                        vat,
                        gtd,
                        countryCode,
                        featureCodes.removeAt(0),
                        runningSum
                    )
                    bonus--
                }
                if (bonus > 0.0) {
                    runningSum = m.itemAction(
                        classicInterface,
                        itemCheckType,
                        paymentTypeSign,
                        name,
                        unitDescr,
                        unitCode,
                        goodFract,
                        bonus,
                        0.0,
                        useVat,
                        vat,
                        gtd,
                        countryCode,
                        null,
                        runningSum
                    )
                }
            }

            check.setPageFooterVariables(evaluator)
            check.setDocFooterVariables(evaluator)
            // Only the slot that matches the payment type gets the document sum; a payment that is
            // neither cash nor card leaves both slots at zero.
            setTotals(
                classicInterface,
                if (payment is PaymentTypeCash) evaluator.getDoubleVariable("Doc", "Sum") else 0.0,
                if (isCard) evaluator.getDoubleVariable("Doc", "Sum") else 0.0,
                0.0,
                0.0
            )
            // The print string still holds the last item's name at this point, and it is cleared
            // before the check is closed.
            classicInterface.Set_StringForPrinting("")
            checkResult(classicInterface.FNCloseCheckEx())
            checkResult(classicInterface.WaitForPrinting())
            return getDocNumber(classicInterface)
        }

        /**
         * Converts rubles to kopecks as Long, rounding to kopecks first. For example, 12.3456
         * becomes 1234.56, rounds to 1235, gives 12.35, and returns 1235. Infinite and NaN values
         * skip the first rounding; roundToLong then clamps infinity and throws on NaN.
         */
        fun Double.toFRMoney(): Long {
            // Сначала округляем до копеек
            val roundedValue = if (!isInfinite() && !isNaN()) (this * 100).roundToInt() / 100.0 else this
            return (roundedValue * 100).roundToLong()
        }
    }

    /**
     * Runs in administrative mode and only checks the status of the exchange-status query. Any
     * error surfaces as MessageException, so the method returns true only when that call succeeds.
     */
    @Throws(MessageException::class)
    override fun OfdExchange(ifs: PrinterInterface, agentName: String, pool: ConnectionPool?): Boolean {
        // Обмен с ОФД
        executeSafely(ifs, true) {
            checkResult(FNGetInfoExchangeStatus())
            ""
        }
        return true
    }

    @Throws(MessageException::class)
    override fun Order(ifs: PrinterInterface, doc: PrintableDocumentCheck, agentName: String, recipient: BuyerCheckRecipient) {
        // Orders are printed with the correction flag set; the number is delivered on the main
        // thread because the caller runs this on a worker.
        val fiscalDocNumber = executeSafely(ifs, false) { printSaleOrder(this@ShtrihM, this, doc, true, recipient) }
        scope.launch(Dispatchers.Main) { doc.setFiscalDocNumber(fiscalDocNumber) }
    }

    @Throws(MessageException::class)
    override fun Payment(ifs: PrinterInterface, doc: PrintableDocumentCheck, agentName: String, recipient: BuyerCheckRecipient) {
        // Same command path as Sale; the two differ only in the overridden entry point.
        val fiscalDocNumber = executeSafely(ifs, false) { printSaleOrder(this@ShtrihM, this, doc, false, recipient) }
        scope.launch(Dispatchers.Main) { doc.setFiscalDocNumber(fiscalDocNumber) }
    }

    @Throws(MessageException::class)
    override fun Return(ifs: PrinterInterface, doc: PrintableDocumentCheck, agentName: String, recipient: BuyerCheckRecipient) {
        // Calls the private overload so the check and its items use the return type codes.
        val fiscalDocNumber = executeSafely(ifs, false) { printSaleOrder(this@ShtrihM, this, doc, false, recipient, true) }
        scope.launch(Dispatchers.Main) { doc.setFiscalDocNumber(fiscalDocNumber) }
    }

    @Throws(MessageException::class)
    override fun Sale(ifs: PrinterInterface, doc: PrintableDocumentCheck, agentName: String, recipient: BuyerCheckRecipient) {
        val fiscalDocNumber = executeSafely(ifs, false) { printSaleOrder(this@ShtrihM, this, doc, false, recipient) }
        scope.launch(Dispatchers.Main) { doc.setFiscalDocNumber(fiscalDocNumber) }
    }

    @Throws(MessageException::class)
    override fun cashIn(ifs: PrinterInterface, sum: Double, agentName: String) =
        executeSafely(ifs, false) {
            // The amount goes in payment slot 1 before the income command; the returned string is
            // the document number read afterwards.
            Set_Summ1(sum.toFRMoney())
            checkResult(CashIncome())
            checkResult(WaitForPrinting())
            getDocNumber(this)
        }

    @Throws(MessageException::class)
    override fun cashOut(ifs: PrinterInterface, sum: Double, agentName: String) =
        executeSafely(ifs, false) {
            // Mirrors cashIn with the outcome command.
            Set_Summ1(sum.toFRMoney())
            checkResult(CashOutcome())
            checkResult(WaitForPrinting())
            getDocNumber(this)
        }

    @Throws(MessageException::class)
    override fun closeRegistration(ifs: PrinterInterface, agentName: String) {
        // Closes the fiscal mode of the fiscal storage. It uses the regular password, not the
        // administrative one, and returns an empty string because no document number is needed.
        executeSafely(ifs, false) {
            checkResult(FNCloseFiscalMode())
            checkResult(WaitForPrinting())
            ""
        }
    }

    /**
     * Builds a fresh library instance for each operation; the caller must Disconnect it. The
     * password depends on the mode, and the system-administrator password is always set so that
     * SysAdminCancelCheck in resetToMonitorState can run.
     */
    @Throws(MessageException::class)
    fun connectDriver(pi: PrinterInterface, administrativeMode: Boolean): classic_interface {
        val classicInterface = classic_interface()
        classicInterface.Set_Password(if (administrativeMode) 30 else 1)
        classicInterface.Set_SysAdminPassword(30)
        val connectionParamsStr = when(pi) {
            is FRWiFiInterface -> {
                "tcp://${pi.address}:${pi.port}?timeout=15000&protocol=v2"
            }
            is FRBluetoothInterface -> {
                // Colons are removed from the Bluetooth address before it is put in the URI; both
                // transports use a 15-second timeout and protocol v2.
                val deviceAddress = pi.deviceAddress
                "btserial://" + deviceAddress.replace(":", "") + "?timeout=15000&protocol=v2"
            }
            else -> throw MessageException("Неверный интерфейс кассы")
        }
        classicInterface.Set_ConnectionURI(connectionParamsStr)
        checkResult(classicInterface.Connect())

        // Задержка ожидания окончания печати
        classicInterface.Set_WaitForPrintingDelay(20)
        return classicInterface
    }

    @Throws(MessageException::class)
    fun executeSafely(pi: PrinterInterface, administrativeMode: Boolean, function: classic_interface.() -> String): String {
        var classicInterface: classic_interface? = null
        return try {
            classicInterface = connectDriver(pi, administrativeMode)
            resetToMonitorState(classicInterface)

            val fiscalDocNumber = function(classicInterface)

            fiscalDocNumber
        } catch (e: DriverException) {
            Log.logError(e)
            try {
                if (classicInterface != null) resetToMonitorState(classicInterface)
            } catch (ignore: Throwable) {
            }
            // Device errors keep their cause when wrapped.
            throw MessageException(e.message, e)
        } catch (t: Throwable) {
            // Also catches the MessageException raised when a Z-report is required; it is
            // rewrapped with the same message.
            try {
                if (classicInterface != null) resetToMonitorState(classicInterface)
            } catch (ignore: Throwable) {
            }
            Log.logError(t)
            throw MessageException(t.message)
        } finally {
            classicInterface?.Disconnect()
        }
    }

    override fun getSettingsIntent(activity: FRSettingsActivity, ifs: PrinterInterface): Intent {
        // The current settings go to the settings screen as JSON under "Settings", the same key
        // onSettingsIntentResult reads back.
        return Intent(activity, ShtrihMSettingsActivity::class.java).apply {
            putExtra("Settings", Json.encodeToString(ShtrihMSettings.serializer(), settings))
        }
    }

    override fun init(c: Activity, ifs: PrinterInterface, preferences: PrintAppPreferences?) {
        // The key ends with the class's toString, which includes the "class " prefix and the full
        // class name.
        val key = "FRDriverSettings_" + ShtrihM::class.java.toString()
        // Missing preferences or a missing entry both give an empty string to deserialize.
        val settingsStr = preferences?.globalPreferences?.getString(key, null) ?: ""
        settings = ShtrihMSettings.deserialize(settingsStr)
    }

    /**
     * Registers one check item with quantity, price, tax, customs, country, unit and optional mark
     * code. Returns the running-sum state for the next item. Log.correctRunningSum decides the
     * item sum from count × price and the previous state: its first value is sent as the sum, its
     * second is returned.
     */
    fun itemAction(
        classicInterface: classic_interface,
        checkType: Int,
        paymentTypeSign: Int,
        name: String,
        unitDescr: String,
        unitCode: String,
        fractional: Boolean,
        count: Double,
        price: Double,
        withVat: Boolean,
        vatValue: Int,
        gtd: String,
        countryCode: String,
        featureCode: String?,
        runningSum: MoneyUtils.RunningSum
    ): MoneyUtils.RunningSum {
        classicInterface.Set_CheckType(checkType)
        classicInterface.Set_Quantity(count)
        classicInterface.Set_Price(price.toFRMoney())
        classicInterface.Set_Summ1Enabled(true)

        val full = Log.correctRunningSum(count * price, runningSum)
        classicInterface.Set_Summ1(full.first.toFRMoney())

        classicInterface.Set_TaxValueEnabled(false)
        val vat = vatValue.toDouble()
        // The VAT rate is compared as a whole number, so only exactly 20, 10 and 0 match their
        // ranges. For example, 20 gives code 1, 10 gives 2, 0 gives 3, and any other rate such as
        // 18 falls back to 1. Items without VAT always get 4.
        val tax1 = if (withVat) {
            if (vat in 19.9..20.1) {
                1
            } else if (vat in 9.9..10.1) {
                2
            } else if (vat in 0.0..0.1) {
                3
            } else {
                1
            }
        } else {
            4
        }
        classicInterface.Set_Tax1(tax1)
        classicInterface.Set_Department(1)
        classicInterface.Set_PaymentTypeSign(paymentTypeSign)
        classicInterface.Set_PaymentItemSign(1)
        classicInterface.Set_StringForPrinting(name)
        // This model parameter decides where FNOperation goes. When it reads 1, the operation is
        // sent after the tags and mark code below; otherwise it is sent before them.
        classicInterface.Set_ModelParamNumber(classic_interface.DevicePropertiesEnumeration.DPE_f23_cashcore.swigValue())
        checkResult(classicInterface.ReadModelParamValue())
        val fnOperationIsNeeded = (classicInterface.Get_ModelParamValue() == 1)
        if (!fnOperationIsNeeded) {
            checkResult(classicInterface.FNOperation())
        }

        if (!gtd.isBlank()) {
            // Номер таможенной декларации
            classicInterface.Set_TagNumber(1231)
            classicInterface.Set_TagType(7)
            classicInterface.Set_TagValueStr(gtd)
            checkResult(classicInterface.FNSendTagOperation())
        }
        if (!countryCode.isBlank()) {
            // Код страны происхождения
            val strCountryCode = (countryCode + "   ").take(3)
            classicInterface.Set_TagNumber(1230)
            classicInterface.Set_TagType(7)
            classicInterface.Set_TagValueStr(strCountryCode)
            checkResult(classicInterface.FNSendTagOperation())
        }
        // Код единицы измерения предмета расчета
        val unitCodeForRequest = unitDescr.getUnitCode(unitCode, fractional)
        classicInterface.Set_TagNumber(2108)
        classicInterface.Set_TagType(0)
        classicInterface.Set_TagValueInt(BigInteger.valueOf(unitCodeForRequest.toLong()))
        checkResult(classicInterface.FNSendTagOperation())

        featureCode?.also {
            // Under FFD 1.2 the raw mark code is passed to the library as is. Other versions parse
            // it and choose the command by the ordinal of its type; a type outside 0 to 2 sends
            // nothing.
            when (settings.versionFfd == VersionFfd.VERSION_1_2) {
                true -> {
                    // Код маркировки
                    classicInterface.Set_BarCode(featureCode)
                    checkResult(classicInterface.FNSendItemBarcode())
                }
                false -> {
                    val markCodeInfo = MarkCodeParser.parseMarkCode(featureCode)
                    when (markCodeInfo.markCodeType.ordinal) {
                        0 -> {
                            classicInterface.Set_MarkingType(17485)
                            classicInterface.Set_GTIN(markCodeInfo.gtin as String)
                            classicInterface.Set_SerialNumber(markCodeInfo.serialNumber as String)
                            checkResult(classicInterface.FNSendItemCodeData())
                        }
                        1 -> {
                            val barCode = markCodeInfo.markCode as String
                            classicInterface.Set_MarkingType(21062)
                            classicInterface.Set_BarCode(barCode)
                            checkResult(classicInterface.FNSendItemCodeData())
                        }
                        2 -> {
                            val markCode = markCodeInfo.markCode as String
                            classicInterface.Set_TagNumber(1162)
                            classicInterface.Set_TagType(9)
                            classicInterface.Set_BinaryConversion(classic_interface.TBinaryConversion.BINARY_CONVERSION_HEX.swigValue())
                            // Два нулевых байта перед кодом в UTF-8, всё в виде hex-строки
                            val utf8 = byteArrayOf(0, 0) + markCode.toByteArray(Charsets.UTF_8)
                            val valueStr = utf8.joinToString("") { String.format("%02X", it) }
                            classicInterface.Set_TagValueBin(valueStr)
                            checkResult(classicInterface.FNSendTagOperation())
                        }
                    }
                }
            }
        }

        if (fnOperationIsNeeded) {
            checkResult(classicInterface.FNOperation())
        }
        return full.second
    }

    /**
     * Only a RESULT_OK reply with a "Settings" extra replaces the settings; anything else keeps
     * the current ones.
     */
    override fun onSettingsIntentResult(c: FRSettingsActivity, ifs: PrinterInterface, resultCode: Int, data: Intent) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                val settingsStr: String = data.getStringExtra("Settings") ?: return
                settings = ShtrihMSettings.deserialize(settingsStr)
            }
        }
    }

    @Throws(MessageException::class)
    override fun repeatDocument(ifs: PrinterInterface, doc: PrintableDocumentCheck, agentName: String) {
        throw MessageException(
            "Касса не поддерживает повторную печать чека"
        )
    }

    /**
     * Throws if preferences is null. The driver and its JSON settings are stored, then the editor
     * is committed synchronously so the values are written before the method returns.
     */
    override fun save(preferences: PrintAppPreferences?) {
        preferences!!.setFRDriver(this)
        preferences.setFRDriverSettings(
            Json.encodeToString(ShtrihMSettings.serializer(), settings),
            ShtrihM::class.java
        )
        val editor = preferences.editor
        editor?.commit()
    }

    /**
     * Sends the buyer's name and INN only when both are non-blank after trimming and the INN
     * passes Log.checkInn. From FFD 1.2 up, both go inside one composite tag; older versions send
     * them as two separate tags. Any error while sending is swallowed, so bad buyer data never
     * stops the check.
     */
    fun setClientInfo(classicInterface: classic_interface, buyerName: String, buyerInn: String) {
        // Сведения о покупателе и его ИНН
        val trimmedBuyerName = buyerName.trim()
        val trimmedBuyerInn = buyerInn.trim()
        if (trimmedBuyerName.isNotBlank() && trimmedBuyerInn.isNotBlank()) {
            // The INN is checked in its untrimmed form, while the trimmed form is the one sent.
            if (!Log.checkInn(buyerInn)) return
            try {
                if (settings.versionFfd >= VersionFfd.VERSION_1_2) {
                    classicInterface.apply {
                        Set_TagNumber(1256)
                        Set_TagType(8)
                        checkResult(FNBeginSTLVTag())

                        Set_TagNumber(1227)
                        Set_TagType(7)
                        Set_TagValueStr(trimmedBuyerName)
                        checkResult(FNAddTag())

                        Set_TagNumber(1228)
                        Set_TagType(7)
                        Set_TagValueStr(trimmedBuyerInn)
                        checkResult(FNAddTag())

                        checkResult(FNSendSTLVTag())
                    }
                } else {
                    classicInterface.apply {
                        Set_TagNumber(1227)
                        Set_TagType(7)
                        Set_TagValueStr(trimmedBuyerName)
                        checkResult(FNSendTag())

                        Set_TagNumber(1228)
                        Set_TagType(7)
                        Set_TagValueStr(trimmedBuyerInn.padEnd(0))
                        checkResult(FNSendTag())
                    }
                }
            } catch (ignore: Throwable) {
                // ignore tag exceptions
            }
        }
    }

    override fun stop() {
        scope.cancel()
    }

    override fun toString() = context.getString(R.string.shtrihm)

    @Throws(MessageException::class)
    override fun xReport(ifs: PrinterInterface, agentName: String) {
        // The document number is read but discarded, since xReport returns nothing.
        executeSafely(ifs, false) {
            checkResult(PrintReportWithoutCleaning())
            checkResult(WaitForPrinting())
            getDocNumber(this)
        }
    }

    @Throws(MessageException::class)
    override fun zReport(ifs: PrinterInterface, agentName: String) {
        // Same as xReport but with the clearing report, which closes the shift;
        // resetToMonitorState opens a new one before the next operation.
        executeSafely(ifs, false) {
            checkResult(PrintReportWithCleaning())
            checkResult(WaitForPrinting())
            getDocNumber(this)
        }
    }

    /**
     * Needs no device setup and always reports success.
     */
    override fun setupFr(ifs: PrinterInterface, agentName: String, preferences: PrintAppPreferences?): Boolean {
        return true
    }
}
