/*
 * Builder that StorageInfoResultProto.newBuilder returns, created from the message's default
 * instance passed to the constructor.
 */
package com.google.android.icing.proto;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$Builder;

public final class StorageInfoResultProto$Builder extends GeneratedMessageLite$Builder {
  public StorageInfoResultProto$Builder(GeneratedMessageLite defaultInstance) {
    super(defaultInstance);
  }
}
