/*
 * Builder for PersistToDiskResultProto; its newBuilder casts createBuilder's result to this type.
 */
package com.google.android.icing.proto;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$Builder;

public final class PersistToDiskResultProto$Builder extends GeneratedMessageLite$Builder {
  /**
   * Wraps the given message, normally the default instance passed by dynamicMethod.
   */
  public PersistToDiskResultProto$Builder(GeneratedMessageLite instance) {
    super(instance);
  }
}
