package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.ExtensionRegistryLite;
import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.RawMessageInfo;

public final class PersistToDiskResultProto extends GeneratedMessageLite {
  private static volatile Parser PARSER;
  public static final int STATUS_FIELD_NUMBER = 1;
  private static final PersistToDiskResultProto DEFAULT_INSTANCE = new PersistToDiskResultProto();
  private int bitField0_;
  private StatusProto status_;

  public static void _access$100(PersistToDiskResultProto proto, StatusProto status) {
    proto.getClass();
    proto.status_ = status;
    proto.bitField0_ |= 1;
  }

  public static PersistToDiskResultProto$Builder newBuilder() {
    return (PersistToDiskResultProto$Builder) DEFAULT_INSTANCE.createBuilder();
  }

  public static PersistToDiskResultProto parseFrom(byte[] data,
      ExtensionRegistryLite extensionRegistry) {
    return (PersistToDiskResultProto) GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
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
          "status_"
        };
        PersistToDiskResultProto defaultInstance = DEFAULT_INSTANCE;
        return new RawMessageInfo(
            defaultInstance,
            "\u0001\u0001\u0000\u0001\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u1009\u0000",
            objects);
      case 3:
        return new PersistToDiskResultProto();
      case 4:
        return new PersistToDiskResultProto$Builder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      case 6:
        Parser parser = PARSER;
        if (parser == null) {
          synchronized (PersistToDiskResultProto.class) {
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

  public final StatusProto getStatus() {
    StatusProto statusProto = status_;
    return statusProto == null ? StatusProto.getDefaultInstance() : statusProto;
  }

  static {
    GeneratedMessageLite.registerDefaultInstance(PersistToDiskResultProto.class,
        DEFAULT_INSTANCE);
  }
}
