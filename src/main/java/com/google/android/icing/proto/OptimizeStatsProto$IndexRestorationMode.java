/*
 * Lists the two index restoration modes an OptimizeStatsProto can record, each with a fixed
 * number.
 */
package com.google.android.icing.proto;

import com.google.android.icing.protobuf.Internal$EnumLite;

public enum OptimizeStatsProto$IndexRestorationMode implements Internal$EnumLite {
  INDEX_TRANSLATION(0),
  FULL_INDEX_REBUILD(1);

  private final int value;

  OptimizeStatsProto$IndexRestorationMode(int value) {
    this.value = value;
  }

  /**
   * Returns the number given at construction, which protobuf uses in place of the ordinal.
   */
  @Override
  public int getNumber() {
    return value;
  }
}
