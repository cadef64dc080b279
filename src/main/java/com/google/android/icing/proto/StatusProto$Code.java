/*
 * Status codes 0 to 9 carried in StatusProto's code field, each holding its wire number. forNumber
 * turns a number back into its constant or null.
 */
package com.google.android.icing.proto;

import com.google.android.icing.protobuf.Internal$EnumLite;

public enum StatusProto$Code implements Internal$EnumLite {
  UNKNOWN(0),
  OK(1),
  WARNING_DATA_LOSS(2),
  INVALID_ARGUMENT(3),
  NOT_FOUND(4),
  FAILED_PRECONDITION(5),
  ABORTED(6),
  INTERNAL(7),
  OUT_OF_SPACE(8),
  ALREADY_EXISTS(9);

  /**
   * Wire number of this constant; in this declaration order it equals the ordinal, 0 for UNKNOWN
   * through 9 for ALREADY_EXISTS.
   */
  private final int value;

  StatusProto$Code(int value) {
    this.value = value;
  }

  @Override
  public int getNumber() {
    return value;
  }

  /**
   * Any number outside 0 to 9, such as -1 or 10, returns null. StatusProto.getCode turns that null
   * into UNKNOWN, and CodeVerifier treats it as out of range.
   */
  public static StatusProto$Code forNumber(int n) {
    StatusProto$Code code;

    switch (n) {
        case 0:
            code = StatusProto$Code.UNKNOWN;
            break;
        case 1:
            code = StatusProto$Code.OK;
            break;
        case 2:
            code = StatusProto$Code.WARNING_DATA_LOSS;
            break;
        case 3:
            code = StatusProto$Code.INVALID_ARGUMENT;
            break;
        case 4:
            code = StatusProto$Code.NOT_FOUND;
            break;
        case 5:
            code = StatusProto$Code.FAILED_PRECONDITION;
            break;
        case 6:
            code = StatusProto$Code.ABORTED;
            break;
        case 7:
            code = StatusProto$Code.INTERNAL;
            break;
        case 8:
            code = StatusProto$Code.OUT_OF_SPACE;
            break;
        case 9:
            code = StatusProto$Code.ALREADY_EXISTS;
            break;
        default:
            return null;
    }
    return code;
  }
}
