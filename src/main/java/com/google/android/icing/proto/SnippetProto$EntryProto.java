package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Internal$ProtobufList;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.ProtobufArrayList;
import com.google.android.icing.protobuf.RawMessageInfo;

public final class SnippetProto$EntryProto extends GeneratedMessageLite {
  private static volatile Parser PARSER;
  public static final int PROPERTY_NAME_FIELD_NUMBER = 1;
  public static final int SNIPPET_MATCHES_FIELD_NUMBER = 2;
  private static final SnippetProto$EntryProto DEFAULT_INSTANCE;
  private int bitField0_;
  private String propertyName_;
  private Internal$ProtobufList snippetMatches_;

  static {
    SnippetProto$EntryProto entryProto = new SnippetProto$EntryProto();
    DEFAULT_INSTANCE = entryProto;
    GeneratedMessageLite.registerDefaultInstance(SnippetProto$EntryProto.class, entryProto);
  }

  public SnippetProto$EntryProto() {
    this.propertyName_ = "";
    this.snippetMatches_ = ProtobufArrayList.EMPTY_LIST;
  }

  @Override
  public final Object dynamicMethod(int methodToInvoke) {
    switch (Animation$_CC.ordinal(methodToInvoke)) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        Object[] objects = new Object[] {
            "bitField0_",
            "propertyName_",
            "snippetMatches_",
            SnippetMatchProto.class};
        return new RawMessageInfo(
            DEFAULT_INSTANCE,
            "\u0001\u0002\0\u0001\u0001\u0002\u0002\0\u0001\0\u0001\u1008\0\u0002\u001b",
            objects);
      case 3:
        return new SnippetProto$EntryProto();
      case 4:
        return new SnippetProto$Builder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      case 6:
        Parser parser = PARSER;
        if (parser == null) {
          synchronized (SnippetProto$EntryProto.class) {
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

  public final String getPropertyName() {
    return this.propertyName_;
  }

  public final SnippetMatchProto getSnippetMatches(int index) {
    return (SnippetMatchProto) this.snippetMatches_.get(index);
  }

  public final int getSnippetMatchesCount() {
    return this.snippetMatches_.size();
  }
}
