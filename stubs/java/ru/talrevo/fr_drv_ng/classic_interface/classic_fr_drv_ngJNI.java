// Stand-in for the Shtrih-M fr_drv_ng JNI bridge (the native library is a device driver and is not
// rebuilt). It holds only the members that classic_interface and its callers call, and plays a
// small fiscal register behind them: Connect needs a tcp:// or btserial:// URI, a session opens on
// OpenSession (or with the first check), a check collects FNOperation items, tags and mark codes
// and closes only when the payments cover its total, and every closed document gets the next
// number, which operation register 152 reports. What each interface is given stays readable through
// received(ptr); every document goes to journal() and is appended as text to the file named by the
// system property "shtrihm.register.journal" (default: <tmpdir>/shtrihm-register.txt). The mode and
// device-property numbers are this stand-in's own numbering, not the device's; error codes are the
// ones ShtrihMErrors describes.
package ru.talrevo.fr_drv_ng.classic_interface;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class classic_fr_drv_ngJNI {
  /** One register, kept by connection address so that a reconnect finds the same state. */
  static final class Register {
    boolean session;
    boolean docOpen;
    int docNumber;
    long docTotal;
    int unsent;
    final List<String> doc = new ArrayList<>();
  }

  static final int NO_LINK = -1, SESSION_OPEN = 0x16, NO_SESSION = 0x61, PAYMENT_SHORT = 0x45, CHECK_OPEN = 0x4A, NO_CHECK = 0x55;

  private static final Map<Long, Map<String, Object>> RECEIVED = new HashMap<>();
  private static final Map<String, Register> REGISTERS = new HashMap<>();
  private static final Map<Long, Register> CONNECTED = new HashMap<>();
  private static final List<String> JOURNAL = new ArrayList<>();
  private static long nextPtr = 1;

  private classic_fr_drv_ngJNI() {}

  /** What the interface at ptr has been given, by property name. */
  public static synchronized Map<String, Object> received(long ptr) {
    return RECEIVED.computeIfAbsent(ptr, k -> new HashMap<>());
  }

  /** Every document the registers have closed, in order. */
  public static synchronized List<String> journal() { return new ArrayList<>(JOURNAL); }

  public static synchronized long new_classic_interface() { return nextPtr++; }

  public static synchronized void delete_classic_interface(long ptr) { RECEIVED.remove(ptr); CONNECTED.remove(ptr); }

  public static void classic_interface_Set_Password(long ptr, classic_interface self, long value) { received(ptr).put("Password", value); }
  public static void classic_interface_Set_StringForPrinting(long ptr, classic_interface self, String value) { received(ptr).put("StringForPrinting", value); }
  public static void classic_interface_Set_TagNumber(long ptr, classic_interface self, int value) { received(ptr).put("TagNumber", value); }
  public static void classic_interface_Set_TagType(long ptr, classic_interface self, int value) { received(ptr).put("TagType", value); }
  public static void classic_interface_Set_SysAdminPassword(long ptr, classic_interface self, long value) { received(ptr).put("SysAdminPassword", value); }
  public static void classic_interface_Set_ConnectionURI(long ptr, classic_interface self, String value) { received(ptr).put("ConnectionURI", value); }
  public static void classic_interface_Set_WaitForPrintingDelay(long ptr, classic_interface self, int value) { received(ptr).put("WaitForPrintingDelay", value); }
  public static void classic_interface_Set_RegisterNumber(long ptr, classic_interface self, int value) { received(ptr).put("RegisterNumber", value); }
  public static void classic_interface_Set_Summ1(long ptr, classic_interface self, long value) { received(ptr).put("Summ1", value); }
  public static void classic_interface_Set_Summ2(long ptr, classic_interface self, long value) { received(ptr).put("Summ2", value); }
  public static void classic_interface_Set_Summ3(long ptr, classic_interface self, long value) { received(ptr).put("Summ3", value); }
  public static void classic_interface_Set_Summ4(long ptr, classic_interface self, long value) { received(ptr).put("Summ4", value); }
  public static void classic_interface_Set_Summ5(long ptr, classic_interface self, long value) { received(ptr).put("Summ5", value); }
  public static void classic_interface_Set_Summ6(long ptr, classic_interface self, long value) { received(ptr).put("Summ6", value); }
  public static void classic_interface_Set_Summ7(long ptr, classic_interface self, long value) { received(ptr).put("Summ7", value); }
  public static void classic_interface_Set_Summ8(long ptr, classic_interface self, long value) { received(ptr).put("Summ8", value); }
  public static void classic_interface_Set_Summ9(long ptr, classic_interface self, long value) { received(ptr).put("Summ9", value); }
  public static void classic_interface_Set_Summ10(long ptr, classic_interface self, long value) { received(ptr).put("Summ10", value); }
  public static void classic_interface_Set_Summ11(long ptr, classic_interface self, long value) { received(ptr).put("Summ11", value); }
  public static void classic_interface_Set_Summ12(long ptr, classic_interface self, long value) { received(ptr).put("Summ12", value); }
  public static void classic_interface_Set_Summ13(long ptr, classic_interface self, long value) { received(ptr).put("Summ13", value); }
  public static void classic_interface_Set_Summ14(long ptr, classic_interface self, long value) { received(ptr).put("Summ14", value); }
  public static void classic_interface_Set_Summ15(long ptr, classic_interface self, long value) { received(ptr).put("Summ15", value); }
  public static void classic_interface_Set_Summ16(long ptr, classic_interface self, long value) { received(ptr).put("Summ16", value); }
  public static void classic_interface_Set_RoundingSumm(long ptr, classic_interface self, long value) { received(ptr).put("RoundingSumm", value); }
  public static void classic_interface_Set_TaxValue1(long ptr, classic_interface self, long value) { received(ptr).put("TaxValue1", value); }
  public static void classic_interface_Set_TaxValue2(long ptr, classic_interface self, long value) { received(ptr).put("TaxValue2", value); }
  public static void classic_interface_Set_TaxValue3(long ptr, classic_interface self, long value) { received(ptr).put("TaxValue3", value); }
  public static void classic_interface_Set_TaxValue4(long ptr, classic_interface self, long value) { received(ptr).put("TaxValue4", value); }
  public static void classic_interface_Set_TaxValue5(long ptr, classic_interface self, long value) { received(ptr).put("TaxValue5", value); }
  public static void classic_interface_Set_TaxValue6(long ptr, classic_interface self, long value) { received(ptr).put("TaxValue6", value); }
  public static void classic_interface_Set_CheckType(long ptr, classic_interface self, int value) { received(ptr).put("CheckType", value); }
  public static void classic_interface_Set_CustomerEmail(long ptr, classic_interface self, String value) { received(ptr).put("CustomerEmail", value); }
  public static void classic_interface_Set_WrapStrings(long ptr, classic_interface self, boolean value) { received(ptr).put("WrapStrings", value); }
  public static void classic_interface_Set_Quantity(long ptr, classic_interface self, double value) { received(ptr).put("Quantity", value); }
  public static void classic_interface_Set_Price(long ptr, classic_interface self, long value) { received(ptr).put("Price", value); }
  public static void classic_interface_Set_Summ1Enabled(long ptr, classic_interface self, boolean value) { received(ptr).put("Summ1Enabled", value); }
  public static void classic_interface_Set_TaxValueEnabled(long ptr, classic_interface self, boolean value) { received(ptr).put("TaxValueEnabled", value); }
  public static void classic_interface_Set_Tax1(long ptr, classic_interface self, int value) { received(ptr).put("Tax1", value); }
  public static void classic_interface_Set_Department(long ptr, classic_interface self, int value) { received(ptr).put("Department", value); }
  public static void classic_interface_Set_PaymentTypeSign(long ptr, classic_interface self, int value) { received(ptr).put("PaymentTypeSign", value); }
  public static void classic_interface_Set_PaymentItemSign(long ptr, classic_interface self, int value) { received(ptr).put("PaymentItemSign", value); }
  public static void classic_interface_Set_ModelParamNumber(long ptr, classic_interface self, int value) { received(ptr).put("ModelParamNumber", value); }
  public static void classic_interface_Set_TagValueStr(long ptr, classic_interface self, String value) { received(ptr).put("TagValueStr", value); }
  public static void classic_interface_Set_TagValueInt(long ptr, classic_interface self, java.math.BigInteger value) { received(ptr).put("TagValueInt", value); }
  public static void classic_interface_Set_BarCode(long ptr, classic_interface self, String value) { received(ptr).put("BarCode", value); }
  public static void classic_interface_Set_MarkingType(long ptr, classic_interface self, int value) { received(ptr).put("MarkingType", value); }
  public static void classic_interface_Set_GTIN(long ptr, classic_interface self, String value) { received(ptr).put("GTIN", value); }
  public static void classic_interface_Set_SerialNumber(long ptr, classic_interface self, String value) { received(ptr).put("SerialNumber", value); }
  public static void classic_interface_Set_BinaryConversion(long ptr, classic_interface self, int value) { received(ptr).put("BinaryConversion", value); }
  public static void classic_interface_Set_TagValueBin(long ptr, classic_interface self, String value) { received(ptr).put("TagValueBin", value); }

  private static Object got(long ptr, String name, Object dflt) {
    Object v = received(ptr).get(name);
    return v == null ? dflt : v;
  }

  private static long money(long ptr, String name) { return ((Number) got(ptr, name, 0L)).longValue(); }

  private static int put(long ptr, String name, int value) { received(ptr).put(name, value); return 0; }

  private static void record(String text) {
    JOURNAL.add(text);
    String path = System.getProperty("shtrihm.register.journal",
        new File(System.getProperty("java.io.tmpdir"), "shtrihm-register.txt").getPath());
    try (FileWriter w = new FileWriter(path, true)) {
      w.write(text + "\n");
    } catch (IOException ignored) {
    }
  }

  private static int closeDocument(Register r, String text) {
    r.docNumber++;
    r.unsent++;
    record("№" + r.docNumber + " " + text);
    return 0;
  }

  public static synchronized int classic_interface_Connect(long ptr, classic_interface self) {
    String uri = (String) got(ptr, "ConnectionURI", "");
    if (!uri.startsWith("tcp://") && !uri.startsWith("btserial://")) return NO_LINK;
    String address = uri.contains("?") ? uri.substring(0, uri.indexOf('?')) : uri;
    CONNECTED.put(ptr, REGISTERS.computeIfAbsent(address, k -> new Register()));
    return 0;
  }

  public static synchronized int classic_interface_Disconnect(long ptr, classic_interface self) {
    return CONNECTED.remove(ptr) == null ? NO_LINK : 0;
  }

  public static synchronized int classic_interface_Get_ECRMode(long ptr, classic_interface self) {
    Register r = CONNECTED.get(ptr);
    if (r == null) return classic_interface_PM_UnknownMode_get();
    if (r.docOpen) return classic_interface_PM_OpenedDocument_get();
    return r.session ? classic_interface_PM_SessionOpen_get() : classic_interface_PM_SessionClosed_get();
  }

  public static int classic_interface_Get_ECRAdvancedMode(long ptr, classic_interface self) { return 0; }
  public static int classic_interface_ContinuePrint(long ptr, classic_interface self) { return 0; }
  public static int classic_interface_WaitForPrinting(long ptr, classic_interface self) { return 0; }

  public static synchronized int classic_interface_OpenSession(long ptr, classic_interface self) {
    Register r = CONNECTED.get(ptr);
    if (r == null) return NO_LINK;
    if (r.session) return SESSION_OPEN;
    r.session = true;
    return closeDocument(r, "ОТКРЫТИЕ СМЕНЫ");
  }

  public static synchronized int classic_interface_OpenCheck(long ptr, classic_interface self) {
    Register r = CONNECTED.get(ptr);
    if (r == null) return NO_LINK;
    if (r.docOpen) return CHECK_OPEN;
    if (!r.session) classic_interface_OpenSession(ptr, self);
    r.docOpen = true;
    r.docTotal = 0;
    r.doc.clear();
    r.doc.add("ЧЕК тип " + got(ptr, "CheckType", 0));
    return 0;
  }

  private static int line(long ptr, String text) {
    Register r = CONNECTED.get(ptr);
    if (r == null) return NO_LINK;
    if (r.docOpen) r.doc.add(text); else record(text);
    return 0;
  }

  public static synchronized int classic_interface_PrintString(long ptr, classic_interface self) {
    return line(ptr, (String) got(ptr, "StringForPrinting", ""));
  }

  public static synchronized int classic_interface_FNSendCustomerEmail(long ptr, classic_interface self) {
    return line(ptr, "1008=" + got(ptr, "CustomerEmail", ""));
  }

  public static synchronized int classic_interface_FNOperation(long ptr, classic_interface self) {
    Register r = CONNECTED.get(ptr);
    if (r == null) return NO_LINK;
    if (!r.docOpen) return NO_CHECK;
    double quantity = (Double) got(ptr, "Quantity", 0.0);
    long price = money(ptr, "Price");
    long sum = Boolean.TRUE.equals(got(ptr, "Summ1Enabled", false)) ? money(ptr, "Summ1") : Math.round(quantity * price);
    r.docTotal += sum;
    r.doc.add(got(ptr, "StringForPrinting", "") + " " + quantity + " x " + price + " = " + sum
        + " НДС" + got(ptr, "Tax1", 0) + " признак " + got(ptr, "PaymentTypeSign", 0));
    return 0;
  }

  private static String tagValue(long ptr) {
    int type = (Integer) got(ptr, "TagType", 7);
    Object v = type == 0 ? got(ptr, "TagValueInt", "") : type == 9 ? got(ptr, "TagValueBin", "") : got(ptr, "TagValueStr", "");
    return got(ptr, "TagNumber", 0) + "=" + v;
  }

  public static synchronized int classic_interface_FNSendTagOperation(long ptr, classic_interface self) { return line(ptr, tagValue(ptr)); }
  public static synchronized int classic_interface_FNSendTag(long ptr, classic_interface self) { return line(ptr, tagValue(ptr)); }
  public static synchronized int classic_interface_FNAddTag(long ptr, classic_interface self) { return line(ptr, "  " + tagValue(ptr)); }
  public static synchronized int classic_interface_FNBeginSTLVTag(long ptr, classic_interface self) { return line(ptr, got(ptr, "TagNumber", 0) + ":"); }
  public static synchronized int classic_interface_FNSendSTLVTag(long ptr, classic_interface self) { return 0; }

  public static synchronized int classic_interface_FNSendItemBarcode(long ptr, classic_interface self) {
    return line(ptr, "КМ " + got(ptr, "BarCode", ""));
  }

  public static synchronized int classic_interface_FNSendItemCodeData(long ptr, classic_interface self) {
    return line(ptr, "КМ " + got(ptr, "MarkingType", 0) + " " + got(ptr, "GTIN", "") + got(ptr, "SerialNumber", "") + " " + got(ptr, "BarCode", ""));
  }

  public static synchronized int classic_interface_FNCloseCheckEx(long ptr, classic_interface self) {
    Register r = CONNECTED.get(ptr);
    if (r == null) return NO_LINK;
    if (!r.docOpen) return NO_CHECK;
    long paid = 0;
    for (int i = 1; i <= 16; i++) paid += money(ptr, "Summ" + i);
    if (paid < r.docTotal) return PAYMENT_SHORT;
    r.docOpen = false;
    return closeDocument(r, String.join("\n", r.doc) + "\nИТОГ " + r.docTotal + " НАЛИЧНЫМИ " + money(ptr, "Summ1")
        + " КАРТОЙ " + money(ptr, "Summ2") + " СДАЧА " + (paid - r.docTotal));
  }

  public static synchronized int classic_interface_SysAdminCancelCheck(long ptr, classic_interface self) {
    Register r = CONNECTED.get(ptr);
    if (r == null) return NO_LINK;
    if (!r.docOpen) return NO_CHECK;
    r.docOpen = false;
    record("ЧЕК АННУЛИРОВАН");
    return 0;
  }

  private static int cash(long ptr, String what) {
    Register r = CONNECTED.get(ptr);
    if (r == null) return NO_LINK;
    if (r.docOpen) return CHECK_OPEN;
    if (!r.session) classic_interface_OpenSession(ptr, null);
    return closeDocument(r, what + " " + money(ptr, "Summ1"));
  }

  public static synchronized int classic_interface_CashIncome(long ptr, classic_interface self) { return cash(ptr, "ВНЕСЕНИЕ"); }
  public static synchronized int classic_interface_CashOutcome(long ptr, classic_interface self) { return cash(ptr, "ВЫПЛАТА"); }

  public static synchronized int classic_interface_PrintReportWithoutCleaning(long ptr, classic_interface self) {
    Register r = CONNECTED.get(ptr);
    if (r == null) return NO_LINK;
    return r.docOpen ? CHECK_OPEN : closeDocument(r, "X-ОТЧЁТ");
  }

  public static synchronized int classic_interface_PrintReportWithCleaning(long ptr, classic_interface self) {
    Register r = CONNECTED.get(ptr);
    if (r == null) return NO_LINK;
    if (r.docOpen) return CHECK_OPEN;
    if (!r.session) return NO_SESSION;
    r.session = false;
    return closeDocument(r, "Z-ОТЧЁТ");
  }

  public static synchronized int classic_interface_FNCloseFiscalMode(long ptr, classic_interface self) {
    Register r = CONNECTED.get(ptr);
    if (r == null) return NO_LINK;
    return r.docOpen ? CHECK_OPEN : closeDocument(r, "ЗАКРЫТИЕ ФН");
  }

  /** Reports the documents not yet sent to the fiscal data operator; the stand-in then sends them. */
  public static synchronized int classic_interface_FNGetInfoExchangeStatus(long ptr, classic_interface self) {
    Register r = CONNECTED.get(ptr);
    if (r == null) return NO_LINK;
    put(ptr, "MessageCount", r.unsent);
    r.unsent = 0;
    return 0;
  }

  public static synchronized int classic_interface_Get_MessageCount(long ptr, classic_interface self) { return (Integer) got(ptr, "MessageCount", 0); }

  public static synchronized int classic_interface_GetOperationReg(long ptr, classic_interface self) {
    Register r = CONNECTED.get(ptr);
    if (r == null) return NO_LINK;
    return put(ptr, "ContentsOfOperationRegister", (Integer) got(ptr, "RegisterNumber", 0) == 152 ? r.docNumber : 0);
  }

  public static synchronized int classic_interface_Get_ContentsOfOperationRegister(long ptr, classic_interface self) { return (Integer) got(ptr, "ContentsOfOperationRegister", 0); }

  /** A 576-dot line in 12-dot characters: 48 characters a line. */
  public static synchronized int classic_interface_GetFontMetrics(long ptr, classic_interface self) {
    put(ptr, "PrintWidth", 576);
    return put(ptr, "CharWidth", 12);
  }

  public static synchronized int classic_interface_Get_PrintWidth(long ptr, classic_interface self) { return (Integer) got(ptr, "PrintWidth", 0); }
  public static synchronized int classic_interface_Get_CharWidth(long ptr, classic_interface self) { return (Integer) got(ptr, "CharWidth", 1); }

  /** Every model parameter this stand-in knows reads 0 (the cash-core flag is off). */
  public static synchronized int classic_interface_ReadModelParamValue(long ptr, classic_interface self) { return put(ptr, "ModelParamValue", 0); }
  public static synchronized int classic_interface_Get_ModelParamValue(long ptr, classic_interface self) { return (Integer) got(ptr, "ModelParamValue", 0); }

  public static int classic_interface_TBinaryConversion_BINARY_CONVERSION_NONE_get() { return 0; }
  public static int classic_interface_TBinaryConversion_BINARY_CONVERSION_HEX_get() { return 1; }
  public static int classic_interface_DPE_f00_journal_weight_sensor_get() { return 0; }
  public static int classic_interface_DPE_Font1Width_get() { return 64; }

  public static int classic_interface_PM_UnknownMode_get() { return 0; }
  public static int classic_interface_PM_DumpMode_get() { return 1; }
  public static int classic_interface_PM_SessionOpen_get() { return 2; }
  public static int classic_interface_PM_SessionOpenOver24h_get() { return 3; }
  public static int classic_interface_PM_SessionClosed_get() { return 4; }
  public static int classic_interface_PM_TaxmanPasswordError_get() { return 5; }
  public static int classic_interface_PM_DateConfirmWaiting_get() { return 6; }
  public static int classic_interface_PM_PointModificationAllowed_get() { return 7; }
  public static int classic_interface_PM_OpenedDocument_get() { return 8; }
  public static int classic_interface_PM_TechnologicalResetAllowed_get() { return 9; }
  public static int classic_interface_PM_TestRun_get() { return 10; }
  public static int classic_interface_PM_FullFiscalReportInProgress_get() { return 11; }
  public static int classic_interface_PM_CryptoJournalReportInProgress_get() { return 12; }
  public static int classic_interface_PM_FiscalSlipMode_get() { return 13; }
  public static int classic_interface_PM_SlipPrintingInProgress_get() { return 14; }
  public static int classic_interface_PM_FiscalSlipIsReady_get() { return 15; }
  public static int classic_interface_PM_OpenedDocumentBuy_get() { return 16; }
  public static int classic_interface_PM_OpenedSlipDocumentBuy_get() { return 17; }
  public static int classic_interface_PM_LoadingAndPositioningSlip_get() { return 18; }
  public static int classic_interface_PM_OpenedDocumentSaleReturn_get() { return 19; }
  public static int classic_interface_PM_OpenedSlipDocumentSaleReturn_get() { return 20; }
  public static int classic_interface_PM_PositioningSlip_get() { return 21; }
  public static int classic_interface_PM_OpenedDocumentBuyReturn_get() { return 22; }
  public static int classic_interface_PM_OpenedSlipDocumentBuyReturn_get() { return 23; }
  public static int classic_interface_PM_PrintingSlip_get() { return 24; }
  public static int classic_interface_PM_OpenedDocumentNonFiscal_get() { return 25; }
  public static int classic_interface_PM_SlipPrinted_get() { return 26; }
  public static int classic_interface_PM_DocumentPrinted_get() { return 27; }
  public static int classic_interface_PM_EjectingSlip_get() { return 28; }
  public static int classic_interface_PM_WaitingSlipRemoval_get() { return 29; }
}
