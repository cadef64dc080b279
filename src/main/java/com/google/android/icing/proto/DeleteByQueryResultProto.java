package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.ExtensionRegistryLite;
import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Internal$ProtobufList;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.ProtobufArrayList;
import com.google.android.icing.protobuf.RawMessageInfo;

public final class DeleteByQueryResultProto extends GeneratedMessageLite {
    public static final int DELETED_DOCUMENTS_FIELD_NUMBER = 4;
    public static final int DELETE_BY_QUERY_STATS_FIELD_NUMBER = 3;
    public static final int STATUS_FIELD_NUMBER = 1;
    private static final DeleteByQueryResultProto DEFAULT_INSTANCE;
    private static volatile Parser PARSER;
    private int bitField0_;
    private DeleteByQueryStatsProto deleteByQueryStats_;
    private StatusProto status_;
    private Internal$ProtobufList deletedDocuments_ = ProtobufArrayList.EMPTY_LIST;

    // Sets the status field and marks it as present.
    public static void _access$1400(DeleteByQueryResultProto proto, StatusProto status_) {
        proto.getClass();
        proto.status_ = status_;
        proto.bitField0_ |= 1;
    }

    public static DeleteByQueryResultProto parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) {
        return (DeleteByQueryResultProto) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr, extensionRegistryLite);
    }

    @Override // com.google.android.icing.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(int i) {
        Object newMessageInfo;
        switch (Animation$_CC.ordinal(i)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                Object[] objArr = {"bitField0_", "status_", "deleteByQueryStats_", "deletedDocuments_", DeleteByQueryResultProto$DocumentGroupInfo.class};
                newMessageInfo = new RawMessageInfo(DEFAULT_INSTANCE, "\u0001\u0003\u0000\u0001\u0001\u0004\u0003\u0000\u0001\u0000\u0001\u1009\u0000\u0003\u1009\u0001\u0004\u001b", objArr);
                break;
            case 3:
                return new DeleteByQueryResultProto();
            case 4:
                return new DeleteByQueryResultProto$Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (DeleteByQueryResultProto.class) {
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
        return newMessageInfo;
    }

    public static DeleteByQueryResultProto$Builder newBuilder() {
        return (DeleteByQueryResultProto$Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public final StatusProto getStatus() {
        StatusProto statusProto = this.status_;
        return statusProto == null ? StatusProto.getDefaultInstance() : statusProto;
    }

    public final DeleteByQueryStatsProto getDeleteByQueryStats() {
        DeleteByQueryStatsProto deleteByQueryStatsProto = this.deleteByQueryStats_;
        return deleteByQueryStatsProto == null ? DeleteByQueryStatsProto.getDefaultInstance() : deleteByQueryStatsProto;
    }

    public final DeleteByQueryResultProto$DocumentGroupInfo getDeletedDocuments(int i) {
        return (DeleteByQueryResultProto$DocumentGroupInfo) this.deletedDocuments_.get(i);
    }

    public final int getDeletedDocumentsCount() {
        return this.deletedDocuments_.size();
    }

    static {
        DeleteByQueryResultProto deleteByQueryResultProto = new DeleteByQueryResultProto();
        DEFAULT_INSTANCE = deleteByQueryResultProto;
        GeneratedMessageLite.registerDefaultInstance(DeleteByQueryResultProto.class, deleteByQueryResultProto);
    }
}
