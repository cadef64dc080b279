package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.AbstractProtobufList;
import com.google.android.icing.protobuf.BooleanArrayList;
import com.google.android.icing.protobuf.ByteString$LiteralByteString;
import com.google.android.icing.protobuf.DoubleArrayList;
import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Internal$BooleanList;
import com.google.android.icing.protobuf.Internal$DoubleList;
import com.google.android.icing.protobuf.Internal$LongList;
import com.google.android.icing.protobuf.Internal$ProtobufList;
import com.google.android.icing.protobuf.LongArrayList;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.ProtobufArrayList;
import com.google.android.icing.protobuf.RawMessageInfo;

import java.util.Arrays;
import java.util.List;

public final class PropertyProto extends GeneratedMessageLite {
    public static final int BOOLEAN_VALUES_FIELD_NUMBER = 5;
    public static final int BYTES_VALUES_FIELD_NUMBER = 6;
    public static final int DOCUMENT_VALUES_FIELD_NUMBER = 7;
    public static final int DOUBLE_VALUES_FIELD_NUMBER = 4;
    public static final int INT64_VALUES_FIELD_NUMBER = 3;
    public static final int NAME_FIELD_NUMBER = 1;
    private static volatile Parser PARSER = null;
    public static final int STRING_VALUES_FIELD_NUMBER = 2;
    private int bitField0_;
    private Internal$BooleanList booleanValues_;
    private Internal$ProtobufList bytesValues_;
    private Internal$ProtobufList documentValues_;
    private Internal$DoubleList doubleValues_;
    private Internal$LongList int64Values_;
    private String name_ = "";
    private Internal$ProtobufList stringValues_;
    private static final PropertyProto DEFAULT_INSTANCE = new PropertyProto();

    static {
        GeneratedMessageLite.registerDefaultInstance(PropertyProto.class, DEFAULT_INSTANCE);
    }

    public PropertyProto() {
        ProtobufArrayList emptyList = ProtobufArrayList.EMPTY_LIST;
        stringValues_ = emptyList;
        int64Values_ = LongArrayList.EMPTY_LIST;
        doubleValues_ = DoubleArrayList.EMPTY_LIST;
        booleanValues_ = BooleanArrayList.EMPTY_LIST;
        bytesValues_ = emptyList;
        documentValues_ = emptyList;
    }

    public static void _access$100(PropertyProto proto, String name) {
        proto.getClass();
        name.getClass();
        proto.bitField0_ |= 1;
        proto.name_ = name;
    }

    public static void _access$1000(PropertyProto proto, long value) {
        List values = proto.int64Values_;
        if (!((AbstractProtobufList) values).isMutable) {
            // Immutable list: replace it with a mutable copy of doubled capacity
            int size = values.size();
            int capacity;
            if (size == 0) {
                capacity = 10;
            } else {
                capacity = size * 2;
            }
            LongArrayList list = (LongArrayList) values;
            if (capacity < list.size) {
                throw new IllegalArgumentException();
            }
            proto.int64Values_ = new LongArrayList(Arrays.copyOf(list.array, capacity), list.size);
        }
        ((LongArrayList) proto.int64Values_).addLong(value);
    }

    public static void _access$1400(PropertyProto proto, double value) {
        List values = proto.doubleValues_;
        if (!((AbstractProtobufList) values).isMutable) {
            // Immutable list: replace it with a mutable copy of doubled capacity
            int size = values.size();
            int capacity;
            if (size == 0) {
                capacity = 10;
            } else {
                capacity = size * 2;
            }
            DoubleArrayList list = (DoubleArrayList) values;
            if (capacity < list.size) {
                throw new IllegalArgumentException();
            }
            proto.doubleValues_ = new DoubleArrayList(Arrays.copyOf(list.array, capacity), list.size);
        }
        ((DoubleArrayList) proto.doubleValues_).addDouble(value);
    }

    public static void _access$1800(PropertyProto proto, boolean value) {
        List values = proto.booleanValues_;
        if (!((AbstractProtobufList) values).isMutable) {
            // Immutable list: replace it with a mutable copy of doubled capacity
            int size = values.size();
            int capacity;
            if (size == 0) {
                capacity = 10;
            } else {
                capacity = size * 2;
            }
            BooleanArrayList list = (BooleanArrayList) values;
            if (capacity < list.size) {
                throw new IllegalArgumentException();
            }
            proto.booleanValues_ = new BooleanArrayList(Arrays.copyOf(list.array, capacity), list.size);
        }
        ((BooleanArrayList) proto.booleanValues_).addBoolean(value);
    }

    public static void _access$2200(PropertyProto proto, ByteString$LiteralByteString value) {
        proto.getClass();
        Internal$ProtobufList list = proto.bytesValues_;
        if (!((AbstractProtobufList) list).isMutable) {
            proto.bytesValues_ = GeneratedMessageLite.mutableCopy(list);
        }
        proto.bytesValues_.add(value);
    }

    public static void _access$2500(int index, DocumentProto document, PropertyProto proto) {
        proto.getClass();
        Internal$ProtobufList list = proto.documentValues_;
        if (!((AbstractProtobufList) list).isMutable) {
            proto.documentValues_ = GeneratedMessageLite.mutableCopy(list);
        }
        proto.documentValues_.set(index, document);
    }

    public static void _access$2600(DocumentProto document, PropertyProto proto) {
        proto.getClass();
        document.getClass();
        Internal$ProtobufList list = proto.documentValues_;
        if (!((AbstractProtobufList) list).isMutable) {
            proto.documentValues_ = GeneratedMessageLite.mutableCopy(list);
        }
        proto.documentValues_.add(document);
    }

    public static void _access$500(PropertyProto proto, String value) {
        proto.getClass();
        value.getClass();
        Internal$ProtobufList list = proto.stringValues_;
        if (!((AbstractProtobufList) list).isMutable) {
            proto.stringValues_ = GeneratedMessageLite.mutableCopy(list);
        }
        proto.stringValues_.add(value);
    }

    public static PropertyProto$Builder newBuilder() {
        return (PropertyProto$Builder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override // com.google.android.icing.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(int i) {
        switch (Animation$_CC.ordinal(i)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                Object[] objArr = {"bitField0_", "name_", "stringValues_", "int64Values_", "doubleValues_", "booleanValues_", "bytesValues_", "documentValues_", DocumentProto.class};
                PropertyProto propertyProto = DEFAULT_INSTANCE;
                return new RawMessageInfo(propertyProto, "\u0001\u0007\u0000\u0001\u0001\u0007\u0007\u0000\u0006\u0000\u0001\u1008\u0000\u0002\u001a\u0003\u0014\u0004\u0012\u0005\u0019\u0006\u001c\u0007\u001b", objArr);
            case 3:
                return new PropertyProto();
            case 4:
                return new PropertyProto$Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (PropertyProto.class) {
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

    public final String getName() {
        return this.name_;
    }

    public final boolean getBooleanValues(int i) {
        BooleanArrayList booleanArrayList = (BooleanArrayList) this.booleanValues_;
        booleanArrayList.ensureIndexInRange(i);
        return booleanArrayList.array[i];
    }

    public final int getBooleanValuesCount() {
        return this.booleanValues_.size();
    }

    public final ByteString$LiteralByteString getBytesValues(int i) {
        return (ByteString$LiteralByteString) this.bytesValues_.get(i);
    }

    public final int getBytesValuesCount() {
        return this.bytesValues_.size();
    }

    public final DocumentProto getDocumentValues(int i) {
        return (DocumentProto) this.documentValues_.get(i);
    }

    public final int getDocumentValuesCount() {
        return this.documentValues_.size();
    }

    public final double getDoubleValues(int i) {
        DoubleArrayList doubleArrayList = (DoubleArrayList) this.doubleValues_;
        doubleArrayList.ensureIndexInRange$1(i);
        return doubleArrayList.array[i];
    }

    public final int getDoubleValuesCount() {
        return this.doubleValues_.size();
    }

    public final long getInt64Values(int i) {
        LongArrayList longArrayList = (LongArrayList) this.int64Values_;
        longArrayList.ensureIndexInRange$4(i);
        return longArrayList.array[i];
    }

    public final int getInt64ValuesCount() {
        return this.int64Values_.size();
    }

    public final String getStringValues(int i) {
        return (String) this.stringValues_.get(i);
    }

    public final int getStringValuesCount() {
        return this.stringValues_.size();
    }
}
