package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.AbstractMessageLite;
import com.google.android.icing.protobuf.AbstractProtobufList;
import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Internal$ProtobufList;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.ProtobufArrayList;
import com.google.android.icing.protobuf.RawMessageInfo;

import java.util.Collection;

public final class SchemaProto extends GeneratedMessageLite {
    private static final SchemaProto DEFAULT_INSTANCE;
    private static volatile Parser PARSER;

    public static final int TYPES_FIELD_NUMBER = 1;
    private Internal$ProtobufList types_ = ProtobufArrayList.EMPTY_LIST;

    static {
        SchemaProto schemaProto = new SchemaProto();
        DEFAULT_INSTANCE = schemaProto;
        GeneratedMessageLite.registerDefaultInstance(SchemaProto.class, schemaProto);
    }

    public static void _access$100(SchemaProto schemaProto, int index, SchemaTypeConfigProto value) {
        schemaProto.ensureTypesIsMutable();
        schemaProto.types_.set(index, value);
    }

    public static void _access$200(SchemaProto schemaProto, SchemaTypeConfigProto value) {
        schemaProto.ensureTypesIsMutable();
        schemaProto.types_.add(value);
    }

    public static void _access$400(SchemaProto schemaProto, Collection values) {
        schemaProto.ensureTypesIsMutable();
        AbstractMessageLite.addAll(values, schemaProto.types_);
    }

    public static void _access$600(SchemaProto schemaProto, int index) {
        schemaProto.ensureTypesIsMutable();
        schemaProto.types_.remove(index);
    }

    public static SchemaProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static SchemaProto$Builder newBuilder() {
        return (SchemaProto$Builder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object dynamicMethod(int i) {
        switch (Animation$_CC.ordinal(i)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                Object[] objects = new Object[2];
                objects[0] = "types_";
                objects[1] = SchemaTypeConfigProto.class;
                return new RawMessageInfo(DEFAULT_INSTANCE, "\u0001\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b", objects);
            case 3:
                return new SchemaProto();
            case 4:
                return new SchemaProto$Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (SchemaProto.class) {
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

    // Replaces a shared immutable list with a mutable copy before it is changed.
    public final void ensureTypesIsMutable() {
        Internal$ProtobufList types = this.types_;
        if (!((AbstractProtobufList) types).isMutable) {
            this.types_ = GeneratedMessageLite.mutableCopy(types);
        }
    }

    public final Internal$ProtobufList getTypesList() {
        return this.types_;
    }

    public final int getTypesCount() {
        return this.types_.size();
    }

    public final SchemaTypeConfigProto getTypes(int i) {
        return (SchemaTypeConfigProto) this.types_.get(i);
    }
}
