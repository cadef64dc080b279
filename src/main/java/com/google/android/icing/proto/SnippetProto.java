package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Internal$ProtobufList;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.ProtobufArrayList;
import com.google.android.icing.protobuf.RawMessageInfo;

public final class SnippetProto extends GeneratedMessageLite {
  private static final SnippetProto DEFAULT_INSTANCE = new SnippetProto();
  public static final int ENTRIES_FIELD_NUMBER = 1;
  private Internal$ProtobufList entries_;
  private static volatile Parser PARSER;

  public SnippetProto() {
    this.entries_ = ProtobufArrayList.EMPTY_LIST;
  }

  public static SnippetProto getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public final SnippetProto$EntryProto getEntries(int i) {
    return (SnippetProto$EntryProto) this.entries_.get(i);
  }

  public final int getEntriesCount() {
    return this.entries_.size();
  }

  @Override
  public final Object dynamicMethod(int methodToInvoke) {
    switch (Animation$_CC.ordinal(methodToInvoke)) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        Object[] objects = {"entries_", SnippetProto$EntryProto.class};
        return new RawMessageInfo(DEFAULT_INSTANCE, "\u0001\u0001\0\0\u0001\u0001\u0001\0\u0001\0\u0001\u001b", objects);
      case 3:
        return new SnippetProto();
      case 4:
        return new SnippetProto$Builder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      case 6:
        Parser parser = PARSER;
        if (parser == null) {
          synchronized (SnippetProto.class) {
            parser = PARSER;
            if (parser == null) {
              parser = new GeneratedMessageLite$DefaultInstanceBasedParser();
              PARSER = parser;
            }
          }
        }
        return parser;
      default:
        throw new UnsupportedOperationException();
    }
  }

  static {
    GeneratedMessageLite.registerDefaultInstance(SnippetProto.class, DEFAULT_INSTANCE);
  }
}
