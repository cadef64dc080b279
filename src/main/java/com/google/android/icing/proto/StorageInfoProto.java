package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.RawMessageInfo;

public final class StorageInfoProto extends GeneratedMessageLite {
  private static final StorageInfoProto DEFAULT_INSTANCE = new StorageInfoProto();
  private int bitField0_;
  private DocumentStorageInfoProto documentStorageInfo_;
  public static final int DOCUMENT_STORAGE_INFO_FIELD_NUMBER = 2;
  private IndexStorageInfoProto indexStorageInfo_;
  public static final int INDEX_STORAGE_INFO_FIELD_NUMBER = 4;
  private static volatile Parser PARSER;
  private SchemaStoreStorageInfoProto schemaStoreStorageInfo_;
  public static final int SCHEMA_STORE_STORAGE_INFO_FIELD_NUMBER = 3;
  private long totalStorageSize_;
  public static final int TOTAL_STORAGE_SIZE_FIELD_NUMBER = 1;

  public StorageInfoProto() {
  }

  public static StorageInfoProto getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public final DocumentStorageInfoProto getDocumentStorageInfo() {
    DocumentStorageInfoProto docInfo;
    DocumentStorageInfoProto defaultDocInfo;

    docInfo = this.documentStorageInfo_;
    if (docInfo != null) {
      defaultDocInfo = docInfo;
    } else {
      defaultDocInfo = DocumentStorageInfoProto.getDefaultInstance();
    }
    return defaultDocInfo;
  }

  @Override
  public final Object dynamicMethod(int methodToInvoke) {
    switch (Animation$_CC.ordinal(methodToInvoke)) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        Object[] objects = {"bitField0_", "totalStorageSize_", "documentStorageInfo_", "schemaStoreStorageInfo_", "indexStorageInfo_"};
        return new RawMessageInfo(DEFAULT_INSTANCE, "\u0001\u0004\0\u0001\u0001\u0004\u0004\0\0\0\u0001\u1002\0\u0002\u1009\u0001\u0003\u1009\u0002\u0004\u1009\u0003", objects);
      case 3:
        return new StorageInfoProto();
      case 4:
        return new SnippetProto$Builder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      case 6:
        Parser parser = PARSER;
        if (parser == null) {
          synchronized (StorageInfoProto.class) {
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
    GeneratedMessageLite.registerDefaultInstance(StorageInfoProto.class, DEFAULT_INSTANCE);
  }
}
