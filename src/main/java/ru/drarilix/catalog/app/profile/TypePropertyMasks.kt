@file:JvmName("ProfileTypePropertyMasksKt")

package ru.drarilix.catalog.app.profile

import com.google.android.icing.proto.TypePropertyMask

// Moved out of ProfileKt.kt: AppSearch local storage code (the icing protos), which the app never calls.
/**
 * One builder per schema type in map order. The builders are returned unbuilt, so the caller can
 * still change them.
 */
fun toTypePropertyMaskBuilderList(
    typePropertyPaths: Map<String, Iterable<String>>
): ArrayList<TypePropertyMask.Builder> {
    val typePropertyMasks = ArrayList<TypePropertyMask.Builder>(typePropertyPaths.size)
    for ((schemaType, paths) in typePropertyPaths) {
        val builder = TypePropertyMask.newBuilder()
        builder.setSchemaType(schemaType)
        builder.addAllPaths(paths)
        typePropertyMasks.add(builder)
    }
    return typePropertyMasks
}
