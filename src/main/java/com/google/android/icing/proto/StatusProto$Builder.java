/*
 * Builder for StatusProto whose one setter always stores code INTERNAL (7), whatever the caller
 * wants.
 */
package com.google.android.icing.proto;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$Builder;

public final class StatusProto$Builder extends GeneratedMessageLite$Builder {
  public final void setCode() {
    // copyOnWrite must run first so the write lands on a private copy, not the shared default
    // instance.
    copyOnWrite();
    StatusProto._access$100((StatusProto) this.instance);
  }

  public StatusProto$Builder(GeneratedMessageLite defaultInstance) {
    super(defaultInstance);
  }
}
