package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.RawMessageInfo;

public final class NamespaceStorageInfoProto extends GeneratedMessageLite {
  public static final int NAMESPACE_FIELD_NUMBER = 1;
  public static final int NUM_ALIVE_DOCUMENTS_FIELD_NUMBER = 2;
  public static final int NUM_ALIVE_DOCUMENTS_USAGE_TYPE1_FIELD_NUMBER = 4;
  public static final int NUM_ALIVE_DOCUMENTS_USAGE_TYPE2_FIELD_NUMBER = 5;
  public static final int NUM_ALIVE_DOCUMENTS_USAGE_TYPE3_FIELD_NUMBER = 6;
  public static final int NUM_EXPIRED_DOCUMENTS_FIELD_NUMBER = 3;
  public static final int NUM_EXPIRED_DOCUMENTS_USAGE_TYPE1_FIELD_NUMBER = 7;
  public static final int NUM_EXPIRED_DOCUMENTS_USAGE_TYPE2_FIELD_NUMBER = 8;
  public static final int NUM_EXPIRED_DOCUMENTS_USAGE_TYPE3_FIELD_NUMBER = 9;
  private static volatile Parser PARSER;
  private static final NamespaceStorageInfoProto DEFAULT_INSTANCE = new NamespaceStorageInfoProto();
  private int bitField0_;
  private int numAliveDocumentsUsageType1_;
  private int numAliveDocumentsUsageType2_;
  private int numAliveDocumentsUsageType3_;
  private int numAliveDocuments_;
  private int numExpiredDocumentsUsageType1_;
  private int numExpiredDocumentsUsageType2_;
  private int numExpiredDocumentsUsageType3_;
  private int numExpiredDocuments_;
  private String namespace_ = "";

  @Override
  public final Object dynamicMethod(int methodToInvoke) {
    switch (Animation$_CC.ordinal(methodToInvoke)) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        Object[] objects =
            new Object[] {
              "bitField0_",
              "namespace_",
              "numAliveDocuments_",
              "numExpiredDocuments_",
              "numAliveDocumentsUsageType1_",
              "numAliveDocumentsUsageType2_",
              "numAliveDocumentsUsageType3_",
              "numExpiredDocumentsUsageType1_",
              "numExpiredDocumentsUsageType2_",
              "numExpiredDocumentsUsageType3_"
            };
        NamespaceStorageInfoProto defaultInstance = DEFAULT_INSTANCE;
        return new RawMessageInfo(
            defaultInstance,
            "\u0001\t\u0000\u0001\u0001\t\t\u0000\u0000\u0000\u0001\u1008\u0000\u0002\u1004\u0001\u0003\u1004\u0002\u0004\u1004\u0003\u0005\u1004\u0004\u0006\u1004\u0005\u0007\u1004\u0006\b\u1004\u0007\t\u1004\b",
            objects);
      case 3:
        return new NamespaceStorageInfoProto();
      case 4:
        return new SnippetProto$Builder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      case 6:
        Parser parser = PARSER;
        if (parser == null) {
          synchronized (NamespaceStorageInfoProto.class) {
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

  public final String getNamespace() {
    return namespace_;
  }

  public final int getNumAliveDocuments() {
    return numAliveDocuments_;
  }

  static {
    GeneratedMessageLite.registerDefaultInstance(NamespaceStorageInfoProto.class, DEFAULT_INSTANCE);
  }
}
