/*
 * Persistence levels UNKNOWN, LITE and FULL, tied to protobuf numbers 0, 1 and 2.
 */
package com.google.android.icing.proto;

import com.google.android.icing.protobuf.Internal$EnumLite;

public enum PersistType$Code implements Internal$EnumLite {
  UNKNOWN(0),
  LITE(1),
  FULL(2);

  public final int value;

  PersistType$Code(int value) {
    this.value = value;
  }

  /**
   * Returns the same value as the public field.
   */
  @Override
  public int getNumber() {
    return value;
  }
}
