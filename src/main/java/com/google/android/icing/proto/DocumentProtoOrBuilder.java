/*
 * Read accessors shared by DocumentProto and its builder, so callers can read either form.
 */
package com.google.android.icing.proto;

public interface DocumentProtoOrBuilder {
    long getCreationTimestampMs();

    String getNamespace();

    PropertyProto getProperties(int index);

    int getPropertiesCount();

    String getSchema();

    int getScore();

    long getTtlMs();

    String getUri();
}
