package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.RawMessageInfo;

public final class OptimizeStatsProto extends GeneratedMessageLite {
  public static final int DOCUMENT_STORE_OPTIMIZE_LATENCY_MS_FIELD_NUMBER = 2;
  public static final int INDEX_RESTORATION_LATENCY_MS_FIELD_NUMBER = 3;
  public static final int INDEX_RESTORATION_MODE_FIELD_NUMBER = 10;
  public static final int LATENCY_MS_FIELD_NUMBER = 1;
  public static final int NUM_DELETED_DOCUMENTS_FIELD_NUMBER = 5;
  public static final int NUM_EXPIRED_DOCUMENTS_FIELD_NUMBER = 6;
  public static final int NUM_ORIGINAL_DOCUMENTS_FIELD_NUMBER = 4;
  private static volatile Parser PARSER;
  public static final int STORAGE_SIZE_AFTER_FIELD_NUMBER = 8;
  public static final int STORAGE_SIZE_BEFORE_FIELD_NUMBER = 7;
  public static final int TIME_SINCE_LAST_OPTIMIZE_MS_FIELD_NUMBER = 9;
  private static final OptimizeStatsProto DEFAULT_INSTANCE = new OptimizeStatsProto();
  private int bitField0_;
  private int documentStoreOptimizeLatencyMs_;
  private int indexRestorationLatencyMs_;
  private int indexRestorationMode_;
  private int latencyMs_;
  private int numDeletedDocuments_;
  private int numExpiredDocuments_;
  private int numOriginalDocuments_;
  private long storageSizeAfter_;
  private long storageSizeBefore_;
  private long timeSinceLastOptimizeMs_;

  public static OptimizeStatsProto getDefaultInstance() {
    return DEFAULT_INSTANCE;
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
          "latencyMs_",
          "documentStoreOptimizeLatencyMs_",
          "indexRestorationLatencyMs_",
          "numOriginalDocuments_",
          "numDeletedDocuments_",
          "numExpiredDocuments_",
          "storageSizeBefore_",
          "storageSizeAfter_",
          "timeSinceLastOptimizeMs_",
          "indexRestorationMode_",
          StatusProto$Code$CodeVerifier.INSTANCE$4
        };
        OptimizeStatsProto defaultInstance = DEFAULT_INSTANCE;
        return new RawMessageInfo(
            defaultInstance,
            "\u0001\n\u0000\u0001\u0001\n\n\u0000\u0000\u0000\u0001\u1004\u0000\u0002\u1004\u0001\u0003\u1004\u0002\u0004\u1004\u0003\u0005\u1004\u0004\u0006\u1004\u0005\u0007\u1002\u0006\b\u1002\u0007\t\u1002\b\n\u100c\t",
            objects);
      case 3:
        return new OptimizeStatsProto();
      case 4:
        return new SnippetProto$Builder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      case 6:
        Parser parser = PARSER;
        if (parser == null) {
          synchronized (OptimizeStatsProto.class) {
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

  public final int getNumOriginalDocuments() {
    return numOriginalDocuments_;
  }

  static {
    GeneratedMessageLite.registerDefaultInstance(OptimizeStatsProto.class, DEFAULT_INSTANCE);
  }
}
