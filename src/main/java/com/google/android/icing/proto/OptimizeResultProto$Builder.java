/*
 * Builder for OptimizeResultProto; its newBuilder casts createBuilder's result to this type.
 */
package com.google.android.icing.proto;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$Builder;

public final class OptimizeResultProto$Builder extends GeneratedMessageLite$Builder {
  /**
   * Holds the given message instance, normally the default one passed by dynamicMethod.
   */
  public OptimizeResultProto$Builder(GeneratedMessageLite instance) {
    super(instance);
  }
}
