package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Internal$ProtobufList;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.ProtobufArrayList;
import com.google.android.icing.protobuf.RawMessageInfo;

public final class DeleteByQueryResultProto$DocumentGroupInfo extends GeneratedMessageLite {
    public static final int NAMESPACE_FIELD_NUMBER = 1;
    public static final int SCHEMA_FIELD_NUMBER = 2;
    public static final int URIS_FIELD_NUMBER = 3;
    private static final DeleteByQueryResultProto$DocumentGroupInfo DEFAULT_INSTANCE = new DeleteByQueryResultProto$DocumentGroupInfo();
    private static volatile Parser PARSER;
    private int bitField0_;
    private String namespace_ = "";
    private String schema_ = "";
    private Internal$ProtobufList uris_ = ProtobufArrayList.EMPTY_LIST;

    static {
        GeneratedMessageLite.registerDefaultInstance(DeleteByQueryResultProto$DocumentGroupInfo.class, DEFAULT_INSTANCE);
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
                Object[] objArr = {"bitField0_", "namespace_", "schema_", "uris_"};
                newMessageInfo = new RawMessageInfo(DEFAULT_INSTANCE, "\u0001\u0003\u0000\u0001\u0001\u0003\u0003\u0000\u0001\u0000\u0001\u1008\u0000\u0002\u1008\u0001\u0003\u001a", objArr);
                break;
            case 3:
                return new DeleteByQueryResultProto$DocumentGroupInfo();
            case 4:
                return new SnippetProto$Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (DeleteByQueryResultProto$DocumentGroupInfo.class) {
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

    public final String getNamespace() {
        return this.namespace_;
    }

    public final String getSchema() {
        return this.schema_;
    }

    public final String getUris(int i) {
        return (String) this.uris_.get(i);
    }

    public final int getUrisCount() {
        return this.uris_.size();
    }
}
