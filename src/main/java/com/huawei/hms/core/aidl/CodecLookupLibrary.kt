package com.huawei.hms.core.aidl

import kotlin.collections.builders.ListBuilder
import okio.ByteString

/**
 * Library code moved here out of [CodecLookup]: kotlin-stdlib's ListBuilder.build (it reaches the
 * builder's private members) and the Huawei SDK's codec lookup (MessageCodecV2). It stays out of
 * the build.
 */
object CodecLookupLibrary {
    fun <C> build(builder: ListBuilder<C>): ListBuilder<C> {
        if (builder.backing != null)
            throw IllegalStateException()
        builder.checkIsMutable()
        builder.isReadOnly = true
        @Suppress("UNCHECKED_CAST")
        return if (builder.length > 0) builder else ListBuilder.Empty as ListBuilder<C>
    }
    fun find(fileType: Int): ByteString.Companion =
        when (fileType) {
            2 -> MessageCodecV2(8)
            else -> ByteString.Companion(8)
        }

}
