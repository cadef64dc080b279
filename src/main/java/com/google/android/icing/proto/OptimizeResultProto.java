package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.ExtensionRegistryLite;
import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.RawMessageInfo;

public final class OptimizeResultProto extends GeneratedMessageLite {
  public static final int OPTIMIZE_STATS_FIELD_NUMBER = 2;
  private static volatile Parser PARSER;
  public static final int STATUS_FIELD_NUMBER = 1;
  private static final OptimizeResultProto DEFAULT_INSTANCE = new OptimizeResultProto();
  private int bitField0_;
  private OptimizeStatsProto optimizeStats_;
  private StatusProto status_;

  public static void _access$100(OptimizeResultProto proto, StatusProto status) {
    proto.getClass();
    proto.status_ = status;
    proto.bitField0_ |= 1;
  }

  public static OptimizeResultProto$Builder newBuilder() {
    return (OptimizeResultProto$Builder) DEFAULT_INSTANCE.createBuilder();
  }

  public static OptimizeResultProto parseFrom(byte[] data,
      ExtensionRegistryLite extensionRegistry) {
    return (OptimizeResultProto) GeneratedMessageLite.parseFrom(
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
          "status_",
          "optimizeStats_"
        };
        OptimizeResultProto defaultInstance = DEFAULT_INSTANCE;
        return new RawMessageInfo(
            defaultInstance,
            "\u0001\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u1009\u0000\u0002\u1009\u0001",
            objects);
      case 3:
        return new OptimizeResultProto();
      case 4:
        return new OptimizeResultProto$Builder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      case 6:
        Parser parser = PARSER;
        if (parser == null) {
          synchronized (OptimizeResultProto.class) {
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

  public final OptimizeStatsProto getOptimizeStats() {
    OptimizeStatsProto optimizeStatsProto = optimizeStats_;
    return optimizeStatsProto == null ? OptimizeStatsProto.getDefaultInstance() : optimizeStatsProto;
  }

  public final StatusProto getStatus() {
    StatusProto statusProto = status_;
    return statusProto == null ? StatusProto.getDefaultInstance() : statusProto;
  }

  static {
    GeneratedMessageLite.registerDefaultInstance(OptimizeResultProto.class,
        DEFAULT_INSTANCE);
  }
}
