package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.ExtensionRegistryLite;
import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.RawMessageInfo;

public final class StorageInfoResultProto extends GeneratedMessageLite {
  private static final StorageInfoResultProto DEFAULT_INSTANCE = new StorageInfoResultProto();
  private int bitField0_;
  private StatusProto status_;
  public static final int STATUS_FIELD_NUMBER = 1;
  private StorageInfoProto storageInfo_;
  public static final int STORAGE_INFO_FIELD_NUMBER = 2;
  private static volatile Parser PARSER;

  public StorageInfoResultProto() {
  }

  public static void _access$100(StorageInfoResultProto proto, StatusProto status) {
    proto.getClass();
    proto.status_ = status;
    proto.bitField0_ |= 1;
  }

  public static StorageInfoResultProto$Builder newBuilder() {
    return (StorageInfoResultProto$Builder)DEFAULT_INSTANCE.createBuilder();
  }

  public static StorageInfoResultProto parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) {
    return (StorageInfoResultProto)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public final StatusProto getStatus() {
    StatusProto proto;
    StatusProto defaultInstance;

    proto = this.status_;
    if (proto != null) {
      defaultInstance = proto;
    } else {
      defaultInstance = StatusProto.getDefaultInstance();
    }
    return defaultInstance;
  }

  public final StorageInfoProto getStorageInfo() {
    StorageInfoProto info;
    StorageInfoProto defaultInstance;

    info = this.storageInfo_;
    if (info != null) {
      defaultInstance = info;
    } else {
      defaultInstance = StorageInfoProto.getDefaultInstance();
    }
    return defaultInstance;
  }

  @Override
  public final Object dynamicMethod(int methodToInvoke) {
    switch (Animation$_CC.ordinal(methodToInvoke)) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        Object[] objects = {"bitField0_", "status_", "storageInfo_"};
        return new RawMessageInfo(DEFAULT_INSTANCE, "\u0001\u0002\0\u0001\u0001\u0002\u0002\0\0\0\u0001\u1009\0\u0002\u1009\u0001", objects);
      case 3:
        return new StorageInfoResultProto();
      case 4:
        return new StorageInfoResultProto$Builder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      case 6:
        Parser parser = PARSER;
        if (parser == null) {
          synchronized (StorageInfoResultProto.class) {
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
    GeneratedMessageLite.registerDefaultInstance(StorageInfoResultProto.class, DEFAULT_INSTANCE);
  }
}
