// Stand-in for the Shtrih-M fr_drv_ng JNI bridge (the native library is a device driver and is not
// rebuilt). It holds only the members that classic_interface and its constant classes call. The
// constant getters number the printer modes in the order classic_interface$PrinterMode asks for
// them and start the device-property counters at 0 and 64: this stand-in's own numbering, not the
// device's. The Set_ calls keep what they receive per interface pointer, so a run can read it
// through received(ptr).
package ru.talrevo.fr_drv_ng.classic_interface;

import java.util.HashMap;
import java.util.Map;

public final class classic_fr_drv_ngJNI {
  private static final Map<Long, Map<String, Object>> RECEIVED = new HashMap<>();

  private classic_fr_drv_ngJNI() {}

  /** What the interface at ptr has been given, by property name. */
  public static synchronized Map<String, Object> received(long ptr) {
    return RECEIVED.computeIfAbsent(ptr, k -> new HashMap<>());
  }

  public static synchronized void delete_classic_interface(long ptr) { RECEIVED.remove(ptr); }

  public static void classic_interface_Set_Password(long ptr, classic_interface self, long value) { received(ptr).put("Password", value); }
  public static void classic_interface_Set_StringForPrinting(long ptr, classic_interface self, String value) { received(ptr).put("StringForPrinting", value); }
  public static void classic_interface_Set_TagNumber(long ptr, classic_interface self, int value) { received(ptr).put("TagNumber", value); }
  public static void classic_interface_Set_TagType(long ptr, classic_interface self, int value) { received(ptr).put("TagType", value); }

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
