package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.ExtensionRegistryLite;
import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Internal$ProtobufList;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.ProtobufArrayList;
import com.google.android.icing.protobuf.RawMessageInfo;

public final class SetSchemaResultProto extends GeneratedMessageLite {
    public static final int DELETED_SCHEMA_TYPES_FIELD_NUMBER = 2;
    private static final SetSchemaResultProto DEFAULT_INSTANCE;
    public static final int FULLY_COMPATIBLE_CHANGED_SCHEMA_TYPES_FIELD_NUMBER = 5;
    public static final int INCOMPATIBLE_SCHEMA_TYPES_FIELD_NUMBER = 3;
    public static final int INDEX_INCOMPATIBLE_CHANGED_SCHEMA_TYPES_FIELD_NUMBER = 6;
    public static final int LATENCY_MS_FIELD_NUMBER = 7;
    public static final int NEW_SCHEMA_TYPES_FIELD_NUMBER = 4;
    private static volatile Parser PARSER = null;
    public static final int STATUS_FIELD_NUMBER = 1;
    private int bitField0_;
    private Internal$ProtobufList deletedSchemaTypes_;
    private Internal$ProtobufList fullyCompatibleChangedSchemaTypes_;
    private Internal$ProtobufList incompatibleSchemaTypes_;
    private Internal$ProtobufList indexIncompatibleChangedSchemaTypes_;
    private int latencyMs_;
    private Internal$ProtobufList newSchemaTypes_;
    private StatusProto status_;

    public SetSchemaResultProto() {
        Internal$ProtobufList internal$ProtobufList = ProtobufArrayList.EMPTY_LIST;
        this.deletedSchemaTypes_ = internal$ProtobufList;
        this.incompatibleSchemaTypes_ = internal$ProtobufList;
        this.newSchemaTypes_ = internal$ProtobufList;
        this.fullyCompatibleChangedSchemaTypes_ = internal$ProtobufList;
        this.indexIncompatibleChangedSchemaTypes_ = internal$ProtobufList;
    }

    public static void _access$100(SetSchemaResultProto proto, StatusProto status) {
        proto.getClass();
        proto.status_ = status;
        proto.bitField0_ |= 1;
    }

    public static SetSchemaResultProto$Builder newBuilder() {
        return (SetSchemaResultProto$Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static SetSchemaResultProto parseFrom(byte[] data, ExtensionRegistryLite registry) {
        return (SetSchemaResultProto) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, registry);
    }

    public final String getDeletedSchemaTypes(int index) {
        return (String) this.deletedSchemaTypes_.get(index);
    }

    public final int getDeletedSchemaTypesCount() {
        return this.deletedSchemaTypes_.size();
    }

    public final String getIncompatibleSchemaTypes(int index) {
        return (String) this.incompatibleSchemaTypes_.get(index);
    }

    public final int getIncompatibleSchemaTypesCount() {
        return this.incompatibleSchemaTypes_.size();
    }

    public final StatusProto getStatus() {
        StatusProto statusProto = this.status_;
        return statusProto == null ? StatusProto.getDefaultInstance() : statusProto;
    }

    @Override // com.google.android.icing.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(int methodToInvoke) {
        switch (Animation$_CC.ordinal(methodToInvoke)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                return new RawMessageInfo(DEFAULT_INSTANCE, "\u0001\u0007\0\u0001\u0001\u0007\u0007\0\u0005\0\u0001\u1009\0\u0002\u001a\u0003\u001a\u0004\u001a\u0005\u001a\u0006\u001a\u0007\u1004\u0001", new Object[]{"bitField0_", "status_", "deletedSchemaTypes_", "incompatibleSchemaTypes_", "newSchemaTypes_", "fullyCompatibleChangedSchemaTypes_", "indexIncompatibleChangedSchemaTypes_", "latencyMs_"});
            case 3:
                return new SetSchemaResultProto();
            case 4:
                return new SetSchemaResultProto$Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (SetSchemaResultProto.class) {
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
        SetSchemaResultProto setSchemaResultProto = new SetSchemaResultProto();
        DEFAULT_INSTANCE = setSchemaResultProto;
        GeneratedMessageLite.registerDefaultInstance(SetSchemaResultProto.class, setSchemaResultProto);
    }
}
