/*
 * Builder that SnippetProto and its EntryProto hand out, starting from the default instance passed
 * in.
 */
package com.google.android.icing.proto;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$Builder;

public final class SnippetProto$Builder extends GeneratedMessageLite$Builder {
  public SnippetProto$Builder(GeneratedMessageLite defaultInstance) {
    super(defaultInstance);
  }
}
