package ru.talrevo.fr_drv_ng.classic_interface;

/**
 * Named integer constants whose values all come from the native library. Only three modes are kept
 * in fields.
 */
public final class classic_interface$PrinterMode {
    public final static classic_interface$PrinterMode PM_SessionOpenOver24h;
    public final static classic_interface$PrinterMode PM_SessionClosed;
    public final static classic_interface$PrinterMode PM_OpenedDocument;

    // The other mode values are only queried from the native library
    static {
      // Every call here runs when the class is first initialized. If any one of them throws, the
      // class fails to initialize, and the three stored modes become unusable too.
      classic_fr_drv_ngJNI.classic_interface_PM_UnknownMode_get();
      classic_fr_drv_ngJNI.classic_interface_PM_DumpMode_get();
      classic_fr_drv_ngJNI.classic_interface_PM_SessionOpen_get();
      // No counter is involved, so the order of these lines does not affect any value.
      PM_SessionOpenOver24h = new classic_interface$PrinterMode("PM_SessionOpenOver24h", classic_fr_drv_ngJNI.classic_interface_PM_SessionOpenOver24h_get());
      PM_SessionClosed = new classic_interface$PrinterMode("PM_SessionClosed", classic_fr_drv_ngJNI.classic_interface_PM_SessionClosed_get());
      classic_fr_drv_ngJNI.classic_interface_PM_TaxmanPasswordError_get();
      classic_fr_drv_ngJNI.classic_interface_PM_DateConfirmWaiting_get();
      classic_fr_drv_ngJNI.classic_interface_PM_PointModificationAllowed_get();
      PM_OpenedDocument = new classic_interface$PrinterMode("PM_OpenedDocument", classic_fr_drv_ngJNI.classic_interface_PM_OpenedDocument_get());
      classic_fr_drv_ngJNI.classic_interface_PM_TechnologicalResetAllowed_get();
      classic_fr_drv_ngJNI.classic_interface_PM_TestRun_get();
      classic_fr_drv_ngJNI.classic_interface_PM_FullFiscalReportInProgress_get();
      classic_fr_drv_ngJNI.classic_interface_PM_CryptoJournalReportInProgress_get();
      classic_fr_drv_ngJNI.classic_interface_PM_FiscalSlipMode_get();
      classic_fr_drv_ngJNI.classic_interface_PM_SlipPrintingInProgress_get();
      classic_fr_drv_ngJNI.classic_interface_PM_FiscalSlipIsReady_get();
      classic_fr_drv_ngJNI.classic_interface_PM_OpenedDocumentBuy_get();
      classic_fr_drv_ngJNI.classic_interface_PM_OpenedSlipDocumentBuy_get();
      classic_fr_drv_ngJNI.classic_interface_PM_LoadingAndPositioningSlip_get();
      classic_fr_drv_ngJNI.classic_interface_PM_OpenedDocumentSaleReturn_get();
      classic_fr_drv_ngJNI.classic_interface_PM_OpenedSlipDocumentSaleReturn_get();
      classic_fr_drv_ngJNI.classic_interface_PM_PositioningSlip_get();
      classic_fr_drv_ngJNI.classic_interface_PM_OpenedDocumentBuyReturn_get();
      classic_fr_drv_ngJNI.classic_interface_PM_OpenedSlipDocumentBuyReturn_get();
      classic_fr_drv_ngJNI.classic_interface_PM_PrintingSlip_get();
      classic_fr_drv_ngJNI.classic_interface_PM_OpenedDocumentNonFiscal_get();
      classic_fr_drv_ngJNI.classic_interface_PM_SlipPrinted_get();
      classic_fr_drv_ngJNI.classic_interface_PM_DocumentPrinted_get();
      classic_fr_drv_ngJNI.classic_interface_PM_EjectingSlip_get();
      classic_fr_drv_ngJNI.classic_interface_PM_WaitingSlipRemoval_get();
    }

    @Override
    public final String toString() {
      return swigName;
    }

    /**
     * The value is taken as given, so two instances may carry the same value. equals is not
     * overridden, so compare swigValue rather than the instances themselves when matching a mode
     * reported by the device.
     */
    public classic_interface$PrinterMode(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
    }

    public final String swigName;
    public final int swigValue;
  }
