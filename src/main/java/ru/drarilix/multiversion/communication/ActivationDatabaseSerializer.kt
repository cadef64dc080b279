/*
 * Serializes and deserializes ActivationDatabase by hand as a five-element structure: name,
 * agentCode, an optional accSystemCode, servers and firms. The descriptor fixes the element names
 * and indexes, and childSerializers, deserialize and serialize all use the same index order. The
 * servers and firms serializers come from ActivationDatabase.childSerializers, so they stay
 * consistent with the class. Reading records which elements were present in a bit mask and passes
 * it to the ActivationDatabase constructor along with the values.
 */
package ru.drarilix.multiversion.communication

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

import ru.drarilix.multiversion.communication.DataExchange.Companion.ActivationDatabase
import ru.drarilix.multiversion.communication.DataExchange.Companion.ActivationFirm
import ru.drarilix.multiversion.communication.DataExchange.Companion.ActivationServer

object ActivationDatabaseSerializer : GeneratedSerializer<ActivationDatabase> {
    /**
     * The indexes 0 to 4 given here by addElement order must match the numbers used in deserialize
     * and serialize, and no element is declared optional.
     */
    override val descriptor: SerialDescriptor = @Suppress("DEPRECATION") PluginGeneratedSerialDescriptor("ru.drarilix.multiversion.communication.DataExchange.Companion.ActivationDatabase", this, 5).also {
        it.addElement("name", false)
        it.addElement("agentCode", false)
        it.addElement("accSystemCode", false)
        it.addElement("servers", false)
        it.addElement("firms", false)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        val defaultChildSerializers = ActivationDatabase.childSerializers

        val strSerializer = String.serializer()

        // Same order as the descriptor; only accSystemCode is wrapped as nullable, matching how it
        // is read and written.
        return arrayOf(
                strSerializer,
                strSerializer,
                strSerializer.nullable,
                defaultChildSerializers[3],
                defaultChildSerializers[4])
    }

    /**
     * Elements may arrive in any order; each one is dispatched by its index until the decoder
     * reports DECODE_DONE.
     */
    override fun deserialize(decoder: Decoder): ActivationDatabase {
        with(decoder.beginStructure(descriptor)) {
            val defaultChildSerializers = ActivationDatabase.childSerializers

            var cont = true

            // Bit set of the element indexes that were read
            var bitMask = 0

            var name: String? = null
            var agentCode: String? = null
            var accSystemCode: String? = null
            var servers: Array<ActivationServer>? = null
            var firms: Array<ActivationFirm>? = null

            while (cont) {
                when (val i = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> {
                        cont = false
                    }

                    // Each branch sets its own bit, e.g. input with only name and servers leaves
                    // bitMask = 1 or 8 = 9.
                    0 -> {name = decodeStringElement(descriptor, i); bitMask = bitMask or 1 }
                    1 -> {agentCode = decodeStringElement(descriptor, i); bitMask = bitMask or 2 }
                    // The previous value is passed in, so a repeated element is decoded with the
                    // earlier value as its old value.
                    2 -> {accSystemCode = decodeNullableSerializableElement(descriptor, i, String.serializer(), accSystemCode); bitMask = bitMask or 4}
                    3 -> {servers = decodeSerializableElement(descriptor, i, defaultChildSerializers[3], servers) as Array<ActivationServer>?; bitMask = bitMask or 8}
                    4 -> {firms = decodeSerializableElement(descriptor, i, defaultChildSerializers[4], firms) as Array<ActivationFirm>?; bitMask = bitMask or 16}

                    else -> throw UnknownFieldException(i)
                }
            }

            endStructure(descriptor)

            // Elements that were never read are passed as null, and their bits are left clear in
            // bitMask.
            return ActivationDatabase(bitMask, name, agentCode, accSystemCode, servers, firms)
        }
    }

    /**
     * Always writes all five elements in descriptor order; a null accSystemCode is written as an
     * explicit null.
     */
    override fun serialize(encoder: Encoder, value: ActivationDatabase) {
        with(encoder.beginStructure(descriptor)) {
            encodeStringElement(descriptor, 0, value.name)
            encodeStringElement(descriptor, 1, value.agentCode)
            encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.accSystemCode)

            val defaultChildSerializers = ActivationDatabase.childSerializers

            encodeSerializableElement(descriptor, 3, defaultChildSerializers[3], value.servers)
            encodeSerializableElement(descriptor, 4, defaultChildSerializers[4], value.firms)

            endStructure(descriptor)
        }
    }
}
