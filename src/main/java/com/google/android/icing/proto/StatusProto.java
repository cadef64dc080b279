package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.RawMessageInfo;

public final class StatusProto extends GeneratedMessageLite {
  private static final StatusProto DEFAULT_INSTANCE = new StatusProto();
  public static final int CODE_FIELD_NUMBER = 1;
  private int bitField0_;
  private int code_;
  public static final int MESSAGE_FIELD_NUMBER = 2;
  private String message_;
  private static volatile Parser PARSER;

  public StatusProto() {
    this.message_ = "";
  }

  // Sets the code to INTERNAL (7) and marks it as present.
  public static void _access$100(StatusProto proto) {
    proto.getClass();
    proto.code_ = 7;
    proto.bitField0_ |= 1;
  }

  public static StatusProto getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static StatusProto$Builder newBuilder() {
    return (StatusProto$Builder) DEFAULT_INSTANCE.createBuilder();
  }

  public final StatusProto$Code getCode() {
    StatusProto$Code code;
    int i;

    i = this.code_;
    code = StatusProto$Code.forNumber(i);
    if (code == null) {
      code = StatusProto$Code.UNKNOWN;
    }
    return code;
  }

  public final String getMessage() {
    return this.message_;
  }

  @Override
  public final Object dynamicMethod(int methodToInvoke) {
    switch (Animation$_CC.ordinal(methodToInvoke)) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        Object[] objects = {"bitField0_", "code_", StatusProto$Code$CodeVerifier.INSTANCE, "message_"};
        return new RawMessageInfo(DEFAULT_INSTANCE, "\u0001\u0002\0\u0001\u0001\u0002\u0002\0\0\0\u0001\u100c\0\u0002\u1008\u0001", objects);
      case 3:
        return new StatusProto();
      case 4:
        return new StatusProto$Builder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      case 6:
        Parser parser = PARSER;
        if (parser == null) {
          synchronized (StatusProto.class) {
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
    GeneratedMessageLite.registerDefaultInstance(StatusProto.class, DEFAULT_INSTANCE);
  }
}
