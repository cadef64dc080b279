package ru.drarilix.catalog.app.catalog

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.internal.EnumDescriptor

// Library code moved out of CatalogItemClickDescriptors.kt: kotlinx-serialization's enum
// descriptor builder (its element descriptors), merged there by the optimiser. The library
// supplies it; nothing in the app calls it, and it uses the library's internals.

/**
 * Лямбда для [EnumDescriptor] — массив вложенных дескрипторов.
 *
 * @param prefix префикс имени.
 * @param idx количество элементов.
 * @param descriptor исходный дескриптор.
 */
class CatalogEnumDescriptors(
    private val prefix: String,
    private val idx: Int,
    private val descriptor: EnumDescriptor
) : () -> Array<SerialDescriptor> {
    /**
     * Собирает список дескрипторов для элементов перечисления.
     *
     * @return массив без null.
     */
    override fun invoke(): Array<SerialDescriptor> {
        // The cast holds only because the loop below fills every slot before the array is
        // returned.
        @Suppress("UNCHECKED_CAST")
        val result = arrayOfNulls<SerialDescriptor>(idx) as Array<SerialDescriptor>
        for (i in 0 until idx) {
            // Each entry is a MAP descriptor named prefix.name; e.g. "Color" and "RED" give
            // "Color.RED". idx must not exceed the number of names.
            result[i] = buildSerialDescriptor(
                "$prefix.${descriptor.names[i]}",
                StructureKind.MAP
            ){}
        }

        return result
    }
}
