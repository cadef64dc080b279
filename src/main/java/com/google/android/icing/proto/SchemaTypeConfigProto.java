package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.AbstractProtobufList;
import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Internal$ProtobufList;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.ProtobufArrayList;
import com.google.android.icing.protobuf.RawMessageInfo;

import java.util.List;

public final class SchemaTypeConfigProto extends GeneratedMessageLite {
    private static final SchemaTypeConfigProto DEFAULT_INSTANCE;
    private static volatile Parser PARSER;
    private int bitField0_;

    public static final int PROPERTIES_FIELD_NUMBER = 4;

    public static final int SCHEMA_TYPE_FIELD_NUMBER = 1;

    public static final int VERSION_FIELD_NUMBER = 5;
    private int version_;
    private String schemaType_ = "";
    private Internal$ProtobufList properties_ = ProtobufArrayList.EMPTY_LIST;

    static {
        SchemaTypeConfigProto schemaTypeConfigProto = new SchemaTypeConfigProto();
        DEFAULT_INSTANCE = schemaTypeConfigProto;
        GeneratedMessageLite.registerDefaultInstance(SchemaTypeConfigProto.class, schemaTypeConfigProto);
    }

    public static void _access$100(SchemaTypeConfigProto schemaTypeConfigProto, String schemaType) {
        schemaType.getClass();
        schemaTypeConfigProto.bitField0_ |= 1;
        schemaTypeConfigProto.schemaType_ = schemaType;
    }

    public static void _access$1000(SchemaTypeConfigProto schemaTypeConfigProto, int version) {
        schemaTypeConfigProto.bitField0_ |= 2;
        schemaTypeConfigProto.version_ = version;
    }

    public static void _access$400(SchemaTypeConfigProto schemaTypeConfigProto, int index, PropertyConfigProto value) {
        Internal$ProtobufList properties = schemaTypeConfigProto.properties_;
        if (!((AbstractProtobufList) properties).isMutable) {
            schemaTypeConfigProto.properties_ = GeneratedMessageLite.mutableCopy(properties);
        }
        schemaTypeConfigProto.properties_.set(index, value);
    }

    public static void _access$500(SchemaTypeConfigProto schemaTypeConfigProto, PropertyConfigProto value) {
        Internal$ProtobufList properties = schemaTypeConfigProto.properties_;
        if (!((AbstractProtobufList) properties).isMutable) {
            schemaTypeConfigProto.properties_ = GeneratedMessageLite.mutableCopy(properties);
        }
        schemaTypeConfigProto.properties_.add(value);
    }

    public static SchemaTypeConfigProto$Builder newBuilder() {
        return (SchemaTypeConfigProto$Builder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object dynamicMethod(int i) {
        switch (Animation$_CC.ordinal(i)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                Object[] objects = new Object[5];
                objects[0] = "bitField0_";
                objects[1] = "schemaType_";
                objects[2] = "properties_";
                objects[3] = PropertyConfigProto.class;
                objects[4] = "version_";
                return new RawMessageInfo(DEFAULT_INSTANCE, "\u0001\u0003\u0000\u0001\u0001\u0005\u0003\u0000\u0001\u0000\u0001\u1008\u0000\u0004\u001b\u0005\u1004\u0001", objects);
            case 3:
                return new SchemaTypeConfigProto();
            case 4:
                return new SchemaTypeConfigProto$Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (SchemaTypeConfigProto.class) {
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

    public final List getPropertiesList() {
        return this.properties_;
    }

    public final int getPropertiesCount() {
        return this.properties_.size();
    }

    public final PropertyConfigProto getProperties(int i) {
        return (PropertyConfigProto) this.properties_.get(i);
    }

    public final String getSchemaType() {
        return this.schemaType_;
    }

    public final int getVersion() {
        return this.version_;
    }
}
