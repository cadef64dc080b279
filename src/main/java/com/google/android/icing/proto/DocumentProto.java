package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.AbstractProtobufList;
import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Internal$ProtobufList;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.ProtobufArrayList;
import com.google.android.icing.protobuf.RawMessageInfo;

public final class DocumentProto extends GeneratedMessageLite implements DocumentProtoOrBuilder {
    public static final int CREATION_TIMESTAMP_MS_FIELD_NUMBER = 4;
    private static final DocumentProto DEFAULT_INSTANCE;
    public static final int INTERNAL_FIELDS_FIELD_NUMBER = 9;
    public static final int NAMESPACE_FIELD_NUMBER = 1;
    private static volatile Parser PARSER;
    public static final int PROPERTIES_FIELD_NUMBER = 5;
    public static final int SCHEMA_FIELD_NUMBER = 3;
    public static final int SCORE_FIELD_NUMBER = 7;
    public static final int TTL_MS_FIELD_NUMBER = 8;
    public static final int URI_FIELD_NUMBER = 2;
    private int bitField0_;
    private long creationTimestampMs_;
    private DocumentProto$InternalFields internalFields_;
    private String namespace_ = "";
    private Internal$ProtobufList properties_ = ProtobufArrayList.EMPTY_LIST;
    private String schema_ = "";
    private int score_;
    private long ttlMs_;
    private String uri_ = "";

    static {
        DocumentProto instance = new DocumentProto();
        DEFAULT_INSTANCE = instance;
        GeneratedMessageLite.registerDefaultInstance(DocumentProto.class, instance);
    }

    public static void _access$1100(DocumentProto proto, String schema) {
        proto.getClass();
        schema.getClass();
        proto.bitField0_ |= 4;
        proto.schema_ = schema;
    }

    public static void _access$1400(DocumentProto proto, long creationTimestampMs) {
        proto.bitField0_ |= 8;
        proto.creationTimestampMs_ = creationTimestampMs;
    }

    public static void _access$1600(int index, DocumentProto proto, PropertyProto property) {
        proto.getClass();
        Internal$ProtobufList properties = proto.properties_;
        // The shared list is copied before its first change.
        if (!((AbstractProtobufList) properties).isMutable) {
            proto.properties_ = GeneratedMessageLite.mutableCopy(properties);
        }
        proto.properties_.set(index, property);
    }

    public static void _access$1700(DocumentProto proto, PropertyProto property) {
        proto.getClass();
        Internal$ProtobufList properties = proto.properties_;
        if (!((AbstractProtobufList) properties).isMutable) {
            proto.properties_ = GeneratedMessageLite.mutableCopy(properties);
        }
        proto.properties_.add(property);
    }

    public static void _access$2200(DocumentProto proto, int score) {
        proto.bitField0_ |= 0x10;
        proto.score_ = score;
    }

    public static void _access$2400(DocumentProto proto, long ttlMs) {
        proto.bitField0_ |= 0x20;
        proto.ttlMs_ = ttlMs;
    }

    public static void _access$500(DocumentProto proto, String namespace) {
        proto.getClass();
        namespace.getClass();
        proto.bitField0_ |= 1;
        proto.namespace_ = namespace;
    }

    public static void _access$800(DocumentProto proto, String uri) {
        proto.getClass();
        uri.getClass();
        proto.bitField0_ |= 2;
        proto.uri_ = uri;
    }

    public static DocumentProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static DocumentProto$Builder newBuilder() {
        return (DocumentProto$Builder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object dynamicMethod(int method) {
        switch (Animation$_CC.ordinal(method)) {
            case 0:
                return Byte.valueOf((byte) 1);
            case 1:
                return null;
            case 2:
                return new RawMessageInfo(DEFAULT_INSTANCE, "\u0001\b\u0000\u0001\u0001\t\b\u0000\u0001\u0000\u0001\u1008\u0000\u0002\u1008\u0001\u0003\u1008\u0002\u0004\u1002\u0003\u0005\u001b\u0007\u1004\u0004\b\u1002\u0005\t\u1009\u0006", new Object[]{"bitField0_", "namespace_", "uri_", "schema_", "creationTimestampMs_", "properties_", PropertyProto.class, "score_", "ttlMs_", "internalFields_"});
            case 3:
                return new DocumentProto();
            case 4:
                return new DocumentProto$Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (DocumentProto.class) {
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

    @Override
    public final long getCreationTimestampMs() {
        return this.creationTimestampMs_;
    }

    @Override
    public final String getNamespace() {
        return this.namespace_;
    }

    @Override
    public final PropertyProto getProperties(int index) {
        return (PropertyProto) this.properties_.get(index);
    }

    @Override
    public final int getPropertiesCount() {
        return this.properties_.size();
    }

    @Override
    public final String getSchema() {
        return this.schema_;
    }

    @Override
    public final int getScore() {
        return this.score_;
    }

    @Override
    public final long getTtlMs() {
        return this.ttlMs_;
    }

    @Override
    public final String getUri() {
        return this.uri_;
    }
}
