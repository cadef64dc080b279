package ru.talrevo.fr_drv_ng.classic_interface;

public final class classic_interface$TBinaryConversion {
    public final static classic_interface$TBinaryConversion BINARY_CONVERSION_HEX;

    static {
      // The NONE value is fetched but never stored. Only HEX is kept, and its value comes from the
      // native library.
      classic_fr_drv_ngJNI.classic_interface_TBinaryConversion_BINARY_CONVERSION_NONE_get();
      BINARY_CONVERSION_HEX = new classic_interface$TBinaryConversion("BINARY_CONVERSION_HEX", classic_fr_drv_ngJNI.classic_interface_TBinaryConversion_BINARY_CONVERSION_HEX_get());
    }

    @Override
    public final String toString() {
      return swigName;
    }

    public classic_interface$TBinaryConversion(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
    }

    public final String swigName;
    public final int swigValue;
  }
