package ru.talrevo.fr_drv_ng.classic_interface;

/**
 * Holds the native object address in swigCPtr; swigCMemOwn says whether finalize may delete it.
 */
public final class classic_interface {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  static {
    // Loaded once, when this class is first initialized.
    System.loadLibrary("classic_fr_drv_ng");
  }

  @Override
  public final void finalize() {
    synchronized (this) {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          // Cleared before the delete and the pointer zeroed after, so a repeated finalize never
          // frees the same native object twice.
          swigCMemOwn = false;
          classic_fr_drv_ngJNI.delete_classic_interface(swigCPtr);
        }
        swigCPtr = 0;
      }
    }
  }

  public final void Set_Password(long Password) {
    classic_fr_drv_ngJNI.classic_interface_Set_Password(swigCPtr, this, Password);
  }

  public final void Set_StringForPrinting(String StringForPrinting) {
    classic_fr_drv_ngJNI.classic_interface_Set_StringForPrinting(swigCPtr, this, StringForPrinting);
  }

  public final void Set_TagNumber(int __TagNumber) {
    classic_fr_drv_ngJNI.classic_interface_Set_TagNumber(swigCPtr, this, __TagNumber);
  }

  public final void Set_TagType(int __TagType) {
    classic_fr_drv_ngJNI.classic_interface_Set_TagType(swigCPtr, this, __TagType);
  }

}
