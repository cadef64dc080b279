/*
 * Wraps one native driver object behind a Java handle: the constructor asks the native library for
 * a new object and keeps its address in swigCPtr, and every method forwards that address and this
 * wrapper to a static call on classic_fr_drv_ngJNI. The Set_ methods hand single values to the
 * native side and return nothing. The parameterless int methods read a value back or run an
 * action, so any input those actions use must already sit in the native object, for example values
 * staged by earlier setter calls on the same instance. finalize releases the native object once,
 * and only if this wrapper owns it. Three nested classes expose named int constants whose numbers
 * are read from the native library when each class is initialized.
 */
package ru.talrevo.fr_drv_ng.classic_interface;

public final class classic_interface {
  /**
   * Address of the native object, or 0 once finalize has run; every method passes it as it stands,
   * so calls made after finalize hand 0 to the native side. Being transient keeps it out of Java
   * serialization, since a raw address has no meaning in another process.
   */
  public transient long swigCPtr;
  /**
   * True while this wrapper is responsible for deleting the native object; the constructor sets
   * it, and finalize clears it before the delete, so the same address is deleted at most once.
   */
  public transient boolean swigCMemOwn;

  static {
    // Runs once, when the class is initialized, before the constructor or any method can reach
    // native code; if the library is not on java.library.path, loadLibrary throws
    // UnsatisfiedLinkError and the class cannot be used at all.
    System.loadLibrary("classic_fr_drv_ng");
  }

  /**
   * Frees the native object when the garbage collector finalizes this wrapper. The lock and the
   * zeroed pointer make repeated or concurrent calls harmless: a second call sees swigCPtr as 0
   * and does nothing. A wrapper that does not own its pointer only forgets the address and leaves
   * the native object alone.
   */
  @Override
  public final void finalize() {
    synchronized (this) {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          // Ownership is dropped before the native delete, so even if the delete throws, a later
          // call finds swigCMemOwn false and only zeroes the pointer instead of deleting the same
          // address again.
          swigCMemOwn = false;
          classic_fr_drv_ngJNI.delete_classic_interface(swigCPtr);
        }
        swigCPtr = 0;
      }
    }
  }

  /**
   * Passing this alongside the address keeps the wrapper reachable for as long as the native call
   * runs, so finalize cannot free the object in the middle of a call; every method below follows
   * the same pattern.
   */
  public final void Set_Password(long Password) {
    classic_fr_drv_ngJNI.classic_interface_Set_Password(swigCPtr, this, Password);
  }

  /**
   * Nothing is checked on the Java side: null, empty or very long strings go straight to the
   * native call, which decides how to convert and store them.
   */
  public final void Set_StringForPrinting(String StringForPrinting) {
    classic_fr_drv_ngJNI.classic_interface_Set_StringForPrinting(swigCPtr, this, StringForPrinting);
  }

  /**
   * The tag number and type stay in the native object until they are overwritten; the tag methods
   * further down take no arguments, so any tag they send can only come from values stored like
   * this.
   */
  public final void Set_TagNumber(int __TagNumber) {
    classic_fr_drv_ngJNI.classic_interface_Set_TagNumber(swigCPtr, this, __TagNumber);
  }

  public final void Set_TagType(int __TagType) {
    classic_fr_drv_ngJNI.classic_interface_Set_TagType(swigCPtr, this, __TagType);
  }

  /**
   * Allocates a fresh native object and takes ownership of it, which is what lets finalize delete
   * it later; the address is stored before ownership is set, so an exception from the native call
   * leaves the flag false.
   */
  public classic_interface() {
    swigCPtr = classic_fr_drv_ngJNI.new_classic_interface();
    swigCMemOwn = true;
  }

  /**
   * From here on each setter forwards its argument unchanged; no range checks happen in Java, so
   * the only limit is the width of the Java type, a long or an int, plus whatever the native side
   * accepts.
   */
  public final void Set_SysAdminPassword(long value) {
    classic_fr_drv_ngJNI.classic_interface_Set_SysAdminPassword(swigCPtr, this, value);
  }

  public final void Set_ConnectionURI(String value) {
    classic_fr_drv_ngJNI.classic_interface_Set_ConnectionURI(swigCPtr, this, value);
  }

  public final void Set_WaitForPrintingDelay(int value) {
    classic_fr_drv_ngJNI.classic_interface_Set_WaitForPrintingDelay(swigCPtr, this, value);
  }

  public final void Set_RegisterNumber(int value) {
    classic_fr_drv_ngJNI.classic_interface_Set_RegisterNumber(swigCPtr, this, value);
  }

  /**
   * Summ1 to Summ16 are sixteen separate slots, each with its own setter, and all are passed as
   * long, so a fractional amount has to be scaled to a whole number by the caller before it is
   * set.
   */
  public final void Set_Summ1(long value) {
    classic_fr_drv_ngJNI.classic_interface_Set_Summ1(swigCPtr, this, value);
  }

  public final void Set_Summ2(long value) {
    classic_fr_drv_ngJNI.classic_interface_Set_Summ2(swigCPtr, this, value);
  }

  public final void Set_Summ3(long value) {
    classic_fr_drv_ngJNI.classic_interface_Set_Summ3(swigCPtr, this, value);
  }

  public final void Set_Summ4(long value) {
    classic_fr_drv_ngJNI.classic_interface_Set_Summ4(swigCPtr, this, value);
  }

  public final void Set_Summ5(long value) {
    classic_fr_drv_ngJNI.classic_interface_Set_Summ5(swigCPtr, this, value);
  }

  public final void Set_Summ6(long value) {
    classic_fr_drv_ngJNI.classic_interface_Set_Summ6(swigCPtr, this, value);
  }

  public final void Set_Summ7(long value) {
    classic_fr_drv_ngJNI.classic_interface_Set_Summ7(swigCPtr, this, value);
  }

  public final void Set_Summ8(long value) {
    classic_fr_drv_ngJNI.classic_interface_Set_Summ8(swigCPtr, this, value);
  }

  public final void Set_Summ9(long value) {
    classic_fr_drv_ngJNI.classic_interface_Set_Summ9(swigCPtr, this, value);
  }

  public final void Set_Summ10(long value) {
    classic_fr_drv_ngJNI.classic_interface_Set_Summ10(swigCPtr, this, value);
  }

  public final void Set_Summ11(long value) {
    classic_fr_drv_ngJNI.classic_interface_Set_Summ11(swigCPtr, this, value);
  }

  public final void Set_Summ12(long value) {
    classic_fr_drv_ngJNI.classic_interface_Set_Summ12(swigCPtr, this, value);
  }

  public final void Set_Summ13(long value) {
    classic_fr_drv_ngJNI.classic_interface_Set_Summ13(swigCPtr, this, value);
  }

  public final void Set_Summ14(long value) {
    classic_fr_drv_ngJNI.classic_interface_Set_Summ14(swigCPtr, this, value);
  }

  public final void Set_Summ15(long value) {
    classic_fr_drv_ngJNI.classic_interface_Set_Summ15(swigCPtr, this, value);
  }

  public final void Set_Summ16(long value) {
    classic_fr_drv_ngJNI.classic_interface_Set_Summ16(swigCPtr, this, value);
  }

  /**
   * Also a long, like the sums above, so the same whole-number scaling applies to it.
   */
  public final void Set_RoundingSumm(long value) {
    classic_fr_drv_ngJNI.classic_interface_Set_RoundingSumm(swigCPtr, this, value);
  }

  /**
   * TaxValue1 to TaxValue6 are six independent long slots; setting one does not touch the others.
   */
  public final void Set_TaxValue1(long value) {
    classic_fr_drv_ngJNI.classic_interface_Set_TaxValue1(swigCPtr, this, value);
  }

  public final void Set_TaxValue2(long value) {
    classic_fr_drv_ngJNI.classic_interface_Set_TaxValue2(swigCPtr, this, value);
  }

  public final void Set_TaxValue3(long value) {
    classic_fr_drv_ngJNI.classic_interface_Set_TaxValue3(swigCPtr, this, value);
  }

  public final void Set_TaxValue4(long value) {
    classic_fr_drv_ngJNI.classic_interface_Set_TaxValue4(swigCPtr, this, value);
  }

  public final void Set_TaxValue5(long value) {
    classic_fr_drv_ngJNI.classic_interface_Set_TaxValue5(swigCPtr, this, value);
  }

  public final void Set_TaxValue6(long value) {
    classic_fr_drv_ngJNI.classic_interface_Set_TaxValue6(swigCPtr, this, value);
  }

  /**
   * Takes a plain int with no Java-side enumeration, so the caller is responsible for passing a
   * number the native side understands.
   */
  public final void Set_CheckType(int value) {
    classic_fr_drv_ngJNI.classic_interface_Set_CheckType(swigCPtr, this, value);
  }

  public final void Set_CustomerEmail(String value) {
    classic_fr_drv_ngJNI.classic_interface_Set_CustomerEmail(swigCPtr, this, value);
  }

  /**
   * Booleans cross into native code as a single true or false, with no other states.
   */
  public final void Set_WrapStrings(boolean value) {
    classic_fr_drv_ngJNI.classic_interface_Set_WrapStrings(swigCPtr, this, value);
  }

  /**
   * The only double among the setters, so unlike Price and the sums it can carry a fractional
   * count such as 1.5.
   */
  public final void Set_Quantity(double value) {
    classic_fr_drv_ngJNI.classic_interface_Set_Quantity(swigCPtr, this, value);
  }

  /**
   * Price is a long, like the sums, so it follows the same whole-number scaling rather than the
   * fractional form Quantity allows.
   */
  public final void Set_Price(long value) {
    classic_fr_drv_ngJNI.classic_interface_Set_Price(swigCPtr, this, value);
  }

  /**
   * These two boolean switches are set independently of the values they sit beside; setting Summ1
   * does not enable anything by itself.
   */
  public final void Set_Summ1Enabled(boolean value) {
    classic_fr_drv_ngJNI.classic_interface_Set_Summ1Enabled(swigCPtr, this, value);
  }

  public final void Set_TaxValueEnabled(boolean value) {
    classic_fr_drv_ngJNI.classic_interface_Set_TaxValueEnabled(swigCPtr, this, value);
  }

  public final void Set_Tax1(int value) {
    classic_fr_drv_ngJNI.classic_interface_Set_Tax1(swigCPtr, this, value);
  }

  /**
   * Department and the two sign setters below all take plain ints with no Java-side named
   * constants.
   */
  public final void Set_Department(int value) {
    classic_fr_drv_ngJNI.classic_interface_Set_Department(swigCPtr, this, value);
  }

  public final void Set_PaymentTypeSign(int value) {
    classic_fr_drv_ngJNI.classic_interface_Set_PaymentTypeSign(swigCPtr, this, value);
  }

  public final void Set_PaymentItemSign(int value) {
    classic_fr_drv_ngJNI.classic_interface_Set_PaymentItemSign(swigCPtr, this, value);
  }

  public final void Set_ModelParamNumber(int value) {
    classic_fr_drv_ngJNI.classic_interface_Set_ModelParamNumber(swigCPtr, this, value);
  }

  public final void Set_TagValueStr(String value) {
    classic_fr_drv_ngJNI.classic_interface_Set_TagValueStr(swigCPtr, this, value);
  }

  /**
   * The only setter taking a BigInteger, so it can carry numbers outside the long range; null and
   * how large a value is accepted are left to the native call.
   */
  public final void Set_TagValueInt(java.math.BigInteger value) {
    classic_fr_drv_ngJNI.classic_interface_Set_TagValueInt(swigCPtr, this, value);
  }

  public final void Set_BarCode(String value) {
    classic_fr_drv_ngJNI.classic_interface_Set_BarCode(swigCPtr, this, value);
  }

  public final void Set_MarkingType(int value) {
    classic_fr_drv_ngJNI.classic_interface_Set_MarkingType(swigCPtr, this, value);
  }

  public final void Set_GTIN(String value) {
    classic_fr_drv_ngJNI.classic_interface_Set_GTIN(swigCPtr, this, value);
  }

  public final void Set_SerialNumber(String value) {
    classic_fr_drv_ngJNI.classic_interface_Set_SerialNumber(swigCPtr, this, value);
  }

  /**
   * Takes a plain int; the TBinaryConversion constants below can supply a named number, e.g.
   * Set_BinaryConversion(TBinaryConversion.BINARY_CONVERSION_HEX.swigValue()).
   */
  public final void Set_BinaryConversion(int value) {
    classic_fr_drv_ngJNI.classic_interface_Set_BinaryConversion(swigCPtr, this, value);
  }

  /**
   * The binary tag value is passed as a String, not a byte array, so any conversion of its
   * contents happens on the native side.
   */
  public final void Set_TagValueBin(String value) {
    classic_fr_drv_ngJNI.classic_interface_Set_TagValueBin(swigCPtr, this, value);
  }

  /**
   * Getters cache nothing in Java: each call crosses into native code and returns whatever the
   * native object holds at that moment.
   */
  public final int Get_ECRMode() {
    return classic_fr_drv_ngJNI.classic_interface_Get_ECRMode(swigCPtr, this);
  }

  public final int Get_ECRAdvancedMode() {
    return classic_fr_drv_ngJNI.classic_interface_Get_ECRAdvancedMode(swigCPtr, this);
  }

  public final int Get_ContentsOfOperationRegister() {
    return classic_fr_drv_ngJNI.classic_interface_Get_ContentsOfOperationRegister(swigCPtr, this);
  }

  public final int Get_PrintWidth() {
    return classic_fr_drv_ngJNI.classic_interface_Get_PrintWidth(swigCPtr, this);
  }

  public final int Get_CharWidth() {
    return classic_fr_drv_ngJNI.classic_interface_Get_CharWidth(swigCPtr, this);
  }

  public final int Get_ModelParamValue() {
    return classic_fr_drv_ngJNI.classic_interface_Get_ModelParamValue(swigCPtr, this);
  }

  /**
   * From here on each method returns the int it gets from the native call and never inspects it,
   * so the caller has to check the result of every action itself.
   */
  public final int GetOperationReg() {
    return classic_fr_drv_ngJNI.classic_interface_GetOperationReg(swigCPtr, this);
  }

  public final int GetFontMetrics() {
    return classic_fr_drv_ngJNI.classic_interface_GetFontMetrics(swigCPtr, this);
  }

  public final int PrintString() {
    return classic_fr_drv_ngJNI.classic_interface_PrintString(swigCPtr, this);
  }

  public final int ContinuePrint() {
    return classic_fr_drv_ngJNI.classic_interface_ContinuePrint(swigCPtr, this);
  }

  /**
   * Like every action here it blocks for as long as the native call takes, since nothing is run on
   * another thread in Java.
   */
  public final int WaitForPrinting() {
    return classic_fr_drv_ngJNI.classic_interface_WaitForPrinting(swigCPtr, this);
  }

  public final int OpenSession() {
    return classic_fr_drv_ngJNI.classic_interface_OpenSession(swigCPtr, this);
  }

  public final int SysAdminCancelCheck() {
    return classic_fr_drv_ngJNI.classic_interface_SysAdminCancelCheck(swigCPtr, this);
  }

  public final int OpenCheck() {
    return classic_fr_drv_ngJNI.classic_interface_OpenCheck(swigCPtr, this);
  }

  public final int FNSendCustomerEmail() {
    return classic_fr_drv_ngJNI.classic_interface_FNSendCustomerEmail(swigCPtr, this);
  }

  public final int FNCloseCheckEx() {
    return classic_fr_drv_ngJNI.classic_interface_FNCloseCheckEx(swigCPtr, this);
  }

  public final int CashIncome() {
    return classic_fr_drv_ngJNI.classic_interface_CashIncome(swigCPtr, this);
  }

  public final int CashOutcome() {
    return classic_fr_drv_ngJNI.classic_interface_CashOutcome(swigCPtr, this);
  }

  public final int FNCloseFiscalMode() {
    return classic_fr_drv_ngJNI.classic_interface_FNCloseFiscalMode(swigCPtr, this);
  }

  /**
   * Connect takes no arguments, so the connection target has to be in the native object already,
   * for instance through Set_ConnectionURI above.
   */
  public final int Connect() {
    return classic_fr_drv_ngJNI.classic_interface_Connect(swigCPtr, this);
  }

  public final int Disconnect() {
    return classic_fr_drv_ngJNI.classic_interface_Disconnect(swigCPtr, this);
  }

  public final int FNGetInfoExchangeStatus() {
    return classic_fr_drv_ngJNI.classic_interface_FNGetInfoExchangeStatus(swigCPtr, this);
  }

  public final int ReadModelParamValue() {
    return classic_fr_drv_ngJNI.classic_interface_ReadModelParamValue(swigCPtr, this);
  }

  public final int FNOperation() {
    return classic_fr_drv_ngJNI.classic_interface_FNOperation(swigCPtr, this);
  }

  public final int FNSendTagOperation() {
    return classic_fr_drv_ngJNI.classic_interface_FNSendTagOperation(swigCPtr, this);
  }

  public final int FNSendItemBarcode() {
    return classic_fr_drv_ngJNI.classic_interface_FNSendItemBarcode(swigCPtr, this);
  }

  public final int FNSendItemCodeData() {
    return classic_fr_drv_ngJNI.classic_interface_FNSendItemCodeData(swigCPtr, this);
  }

  /**
   * FNBeginSTLVTag, FNAddTag and FNSendSTLVTag are three separate native calls; any grouping
   * between them lives in the native object, not in Java.
   */
  public final int FNBeginSTLVTag() {
    return classic_fr_drv_ngJNI.classic_interface_FNBeginSTLVTag(swigCPtr, this);
  }

  public final int FNAddTag() {
    return classic_fr_drv_ngJNI.classic_interface_FNAddTag(swigCPtr, this);
  }

  public final int FNSendSTLVTag() {
    return classic_fr_drv_ngJNI.classic_interface_FNSendSTLVTag(swigCPtr, this);
  }

  public final int FNSendTag() {
    return classic_fr_drv_ngJNI.classic_interface_FNSendTag(swigCPtr, this);
  }

  /**
   * Both report methods take no arguments and return only the native int, so any password or
   * option they use must already be set on this instance.
   */
  public final int PrintReportWithoutCleaning() {
    return classic_fr_drv_ngJNI.classic_interface_PrintReportWithoutCleaning(swigCPtr, this);
  }

  public final int PrintReportWithCleaning() {
    return classic_fr_drv_ngJNI.classic_interface_PrintReportWithCleaning(swigCPtr, this);
  }

  /**
   * Named int constants compared by value, not by identity: the constructor is public and equals
   * is not overridden, so a new PrinterMode with the same number is a different object that is not
   * equal by equals, and swigValue() results should be compared instead.
   */
  public final static class PrinterMode {
      /** The value, as the SWIG enum wrappers give it. */
      public final int swigValue() {
        return swigValue;
      }

      /**
       * The numbers come from native getters at class initialization, so these are not
       * compile-time constants and cannot appear as case labels; a switch has to use if and else
       * on swigValue() instead.
       */
      public final static PrinterMode PM_SessionOpenOver24h;
      public final static PrinterMode PM_SessionClosed;
      public final static PrinterMode PM_OpenedDocument;

      // The other mode values are only queried from the native library
      static {
        // These calls run during class initialization, so an exception from any of them makes the
        // whole class fail with ExceptionInInitializerError, including the three constants that
        // are kept.
        classic_fr_drv_ngJNI.classic_interface_PM_UnknownMode_get();
        classic_fr_drv_ngJNI.classic_interface_PM_DumpMode_get();
        classic_fr_drv_ngJNI.classic_interface_PM_SessionOpen_get();
        PM_SessionOpenOver24h = new PrinterMode("PM_SessionOpenOver24h", classic_fr_drv_ngJNI.classic_interface_PM_SessionOpenOver24h_get());
        PM_SessionClosed = new PrinterMode("PM_SessionClosed", classic_fr_drv_ngJNI.classic_interface_PM_SessionClosed_get());
        classic_fr_drv_ngJNI.classic_interface_PM_TaxmanPasswordError_get();
        classic_fr_drv_ngJNI.classic_interface_PM_DateConfirmWaiting_get();
        classic_fr_drv_ngJNI.classic_interface_PM_PointModificationAllowed_get();
        PM_OpenedDocument = new PrinterMode("PM_OpenedDocument", classic_fr_drv_ngJNI.classic_interface_PM_OpenedDocument_get());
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

      /**
       * Gives the constant's name, e.g. "PM_SessionClosed", not its number, so logs show names and
       * swigValue() must be used wherever the number is needed.
       */
      @Override
      public final String toString() {
        return swigName;
      }

      /**
       * Public, so callers can make modes with any name and number; nothing checks that the pair
       * matches a native value.
       */
      public PrinterMode(String swigName, int swigValue) {
        this.swigName = swigName;
        this.swigValue = swigValue;
      }

      public final String swigName;
      public final int swigValue;
    }

  /**
   * Same pattern as PrinterMode, with one constant kept in a field and its number fetched from
   * native code when the class is initialized.
   */
  public final static class TBinaryConversion {
      /** The value, as the SWIG enum wrappers give it. */
      public final int swigValue() {
        return swigValue;
      }

      public final static TBinaryConversion BINARY_CONVERSION_HEX;

      static {
        classic_fr_drv_ngJNI.classic_interface_TBinaryConversion_BINARY_CONVERSION_NONE_get();
        BINARY_CONVERSION_HEX = new TBinaryConversion("BINARY_CONVERSION_HEX", classic_fr_drv_ngJNI.classic_interface_TBinaryConversion_BINARY_CONVERSION_HEX_get());
      }

      @Override
      public final String toString() {
        return swigName;
      }

      public TBinaryConversion(String swigName, int swigValue) {
        this.swigName = swigName;
        this.swigValue = swigValue;
      }

      public final String swigName;
      public final int swigValue;
    }

  /**
   * Numbers its constants with a running counter, swigNext: the two-argument constructor fixes a
   * value taken from native code, and each one-argument constructor takes the next number after
   * it.
   */
  public final static class DevicePropertiesEnumeration {
      /** The value, as the SWIG enum wrappers give it. */
      public final int swigValue() {
        return swigValue;
      }

      /**
       * The only constant kept in a field; its value is the native value of
       * DPE_f00_journal_weight_sensor plus 23, because each of the twenty-three one-argument
       * entries from f01 to f23 adds one.
       */
      public final static DevicePropertiesEnumeration DPE_f23_cashcore;

      // Entries without an explicit value take the previous value plus one
      static {
        // Line order is the numbering: inserting, removing or moving an entry shifts every later
        // one-argument entry up to the next two-argument constructor. For example, if the native
        // getter returns 0, f01 gets 1, f02 gets 2, DPE_f23_cashcore gets 23 and DPE_reserved gets
        // 54.
        new DevicePropertiesEnumeration("DPE_f00_journal_weight_sensor", classic_fr_drv_ngJNI.classic_interface_DPE_f00_journal_weight_sensor_get());
        new DevicePropertiesEnumeration("DPE_f01_receipt_weight_sensor");
        new DevicePropertiesEnumeration("DPE_f02_journal_opt_sensor");
        new DevicePropertiesEnumeration("DPE_f03_receipt_opt_sensor");
        new DevicePropertiesEnumeration("DPE_f04_cover_sensor");
        new DevicePropertiesEnumeration("DPE_f05_journal_lever");
        new DevicePropertiesEnumeration("DPE_f06_receipt_lever");
        new DevicePropertiesEnumeration("DPE_f07_hi_slip_sensor");
        new DevicePropertiesEnumeration("DPE_f08_low_slip_sensor");
        new DevicePropertiesEnumeration("DPE_f09_presenter");
        new DevicePropertiesEnumeration("DPE_f10_presenter_commands");
        new DevicePropertiesEnumeration("DPE_f11_ej_overflow_flag");
        new DevicePropertiesEnumeration("DPE_f12_ej");
        new DevicePropertiesEnumeration("DPE_f13_cutter");
        new DevicePropertiesEnumeration("DPE_f14_drawer_status_as_presenter_paper_sensor");
        new DevicePropertiesEnumeration("DPE_f15_drawer_sensor");
        new DevicePropertiesEnumeration("DPE_f16_presenter_in_paper_sensor");
        new DevicePropertiesEnumeration("DPE_f17_presenter_out_paper_sensor");
        new DevicePropertiesEnumeration("DPE_f18_bill_acceptor");
        new DevicePropertiesEnumeration("DPE_f19_tax_keyboard");
        new DevicePropertiesEnumeration("DPE_f20_journal");
        new DevicePropertiesEnumeration("DPE_f21_slip");
        new DevicePropertiesEnumeration("DPE_f22_non_fiscal_doc_commands");
        DPE_f23_cashcore = new DevicePropertiesEnumeration("DPE_f23_cashcore");
        new DevicePropertiesEnumeration("DPE_f24_inn_leading_zeros");
        new DevicePropertiesEnumeration("DPE_f25_rnm_leading_zeros");
        new DevicePropertiesEnumeration("DPE_f26_line_printing_bytes_swapping");
        new DevicePropertiesEnumeration("DPE_f27_wrong_tax_password_blocking");
        new DevicePropertiesEnumeration("DPE_f28_alt_protocol");
        new DevicePropertiesEnumeration("DPE_f29_string_printing_commands_wrap_strings_by_n");
        new DevicePropertiesEnumeration("DPE_f30_string_printing_commands_wrap_strings_by_font");
        new DevicePropertiesEnumeration("DPE_f31_fisc_commands_wrap_strings_by_n");
        new DevicePropertiesEnumeration("DPE_f32_fisc_commands_wrap_strings_by_font");
        new DevicePropertiesEnumeration("DPE_f33_senior_cashier");
        new DevicePropertiesEnumeration("DPE_f34_slip_receipt_bit3");
        new DevicePropertiesEnumeration("DPE_f35_block_graphic_loading");
        new DevicePropertiesEnumeration("DPE_f36_error_description_command");
        new DevicePropertiesEnumeration("DPE_f37_print_flags_for_print_ext_graphics_print_line");
        new DevicePropertiesEnumeration("DPE_f38_skno");
        new DevicePropertiesEnumeration("DPE_f39_mfp");
        new DevicePropertiesEnumeration("DPE_f40_ej5");
        new DevicePropertiesEnumeration("DPE_f41_print_scaled_graphics");
        new DevicePropertiesEnumeration("DPE_f42_print_ext_graphics_512");
        new DevicePropertiesEnumeration("DPE_f43_fs");
        new DevicePropertiesEnumeration("DPE_f44_eod");
        new DevicePropertiesEnumeration("DPE_f45_tag_autoprint_support");
        new DevicePropertiesEnumeration("DPE_f46_qr_in_footer_support");
        new DevicePropertiesEnumeration("DPE_f47_fs_1_1_support");
        new DevicePropertiesEnumeration("DPE_f48_correction_new_support");
        new DevicePropertiesEnumeration("DPE_f49_error_description_command_extended");
        new DevicePropertiesEnumeration("DPE_f50_fd_answers_extended");
        new DevicePropertiesEnumeration("DPE_f51_fd_authorization_req");
        new DevicePropertiesEnumeration("DPE_f52_plain_protocolv1_transfer");
        new DevicePropertiesEnumeration("DPE_f53_blocking_mode_available");
        new DevicePropertiesEnumeration("DPE_reserved");
        // Restarts the count from a second native value, so edits above this line do not change
        // the entries after it; DPE_FFDVersionFieldNumber ends up as that value plus 19.
        new DevicePropertiesEnumeration("DPE_Font1Width", classic_fr_drv_ngJNI.classic_interface_DPE_Font1Width_get());
        new DevicePropertiesEnumeration("DPE_Font2Width");
        new DevicePropertiesEnumeration("DPE_FirstDrawLine");
        new DevicePropertiesEnumeration("DPE_InnDigitCount");
        new DevicePropertiesEnumeration("DPE_RnmDigitCount");
        new DevicePropertiesEnumeration("DPE_LongRnmDigitCount");
        new DevicePropertiesEnumeration("DPE_LongSerialDigitCount");
        new DevicePropertiesEnumeration("DPE_DefaultTaxPassword");
        new DevicePropertiesEnumeration("DPE_DefaultAdminPassword");
        new DevicePropertiesEnumeration("DPE_BluetoothTableNumber");
        new DevicePropertiesEnumeration("DPE_TaxFieldNumber");
        new DevicePropertiesEnumeration("DPE_MaxCmdLength");
        new DevicePropertiesEnumeration("DPE_MaxDrawLineWidth");
        new DevicePropertiesEnumeration("DPE_MaxDrawLineWidth512");
        new DevicePropertiesEnumeration("DPE_MaxDrawLineCount512");
        new DevicePropertiesEnumeration("DPE_FsTableNumber");
        new DevicePropertiesEnumeration("DPE_OfdTableNmb");
        new DevicePropertiesEnumeration("DPE_EmbeddedTableNumber");
        new DevicePropertiesEnumeration("DPE_FFDVersionTableNumber");
        new DevicePropertiesEnumeration("DPE_FFDVersionFieldNumber");
      }

      /**
       * Returns the name given at construction, e.g. "DPE_f23_cashcore", not the number.
       */
      @Override
      public final String toString() {
        return swigName;
      }

      /**
       * Takes the current counter and then advances it, so consecutive calls give consecutive
       * numbers; the result depends on whatever the last construction from anywhere left in
       * swigNext.
       */
      public DevicePropertiesEnumeration(String swigName) {
        this.swigName = swigName;
        this.swigValue = swigNext++;
      }

      /**
       * Fixes an explicit value and moves the counter one past it, so the next one-argument entry
       * continues from here; a value of 40 makes the next entry 41.
       */
      public DevicePropertiesEnumeration(String swigName, int swigValue) {
        this.swigName = swigName;
        this.swigValue = swigValue;
        swigNext = swigValue+1;
      }

      /**
       * Static fields and static blocks initialize in textual order, so this line runs after the
       * block above, and during that block the field starts from its default of 0. Being public
       * and non-final, it is shared by every one-argument construction in the program.
       */
      public static int swigNext = 0;
      public final int swigValue;
      public final String swigName;
    }
}
