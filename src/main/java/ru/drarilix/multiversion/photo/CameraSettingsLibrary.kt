package ru.drarilix.multiversion.photo

import androidx.appsearch.app.SetSchemaRequest
import androidx.collection.ArrayMap
import androidx.collection.ArraySet

/**
 * AppSearch's SetSchemaRequest.Builder.resetIfBuilt, merged into CameraSettings.kt by the
 * optimiser and moved out of it unchanged; nothing in the app calls it, and no registry here serves
 * androidx.appsearch.
 */
class CameraSettingsLibrary {
    @JvmField var autoFocusEnabled = false
    @JvmField var camera: Any? = null
    @JvmField var cameraChangedListener: Any? = null
    @JvmField var cameras: Any? = null
    @JvmField var dialog: Any? = null
    @JvmField var parameters: Any? = null

    @Suppress("UNCHECKED_CAST")
    fun resetIfBuilt() {
        if (autoFocusEnabled) {
            // Replaces the held collections with copies and clears the flag
            val source = parameters as ArrayMap<String, Collection<String>>
            val copy = ArrayMap<String, ArraySet<String>>(source.size)
            for (entry in source.entries) {
                copy.put(entry.key, ArraySet(entry.value))
            }
            parameters = copy
            dialog = SetSchemaRequest.deepCopy(dialog as ArrayMap<String, ArraySet<String>>)
            camera = ArraySet(camera as ArraySet<Any>)
            cameraChangedListener = ArraySet(cameraChangedListener as ArraySet<Any>)
            cameras = ArrayMap(cameras as ArrayMap<Any, Any>)
            autoFocusEnabled = false
        }
    }

}
