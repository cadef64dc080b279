/*
 * Builds the camera settings dialog: it fills the resolution, flash mode and autofocus combo boxes
 * from the current Camera.Parameters and writes each choice back onto the camera. camera and
 * parameters are kept as untyped fields and cast at each use. The listener from
 * createCameraSelectedListener asks the CameraActivity to restart with another camera; if that
 * succeeds, it updates these fields and reruns initCameraParameters. parameters must be set before
 * initCameraParameters runs, because the flash code dereferences it with !!.
 */
package ru.drarilix.multiversion.photo

import android.hardware.Camera
import android.view.View
import android.widget.ArrayAdapter
import java.util.concurrent.atomic.AtomicInteger
import okio.AppByteString as ByteString
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.widgets.ComboBoxWidget
import ru.drarilix.common.widgets.OnSelectedListener
import ru.drarilix.multiversion.Globals

class CameraSettings {
    @JvmField var autoFocusEnabled = false
    /**
     * The listeners edit parameters and then assign the whole object back to camera, so both must
     * belong to the same camera.
     */
    @JvmField var camera: Any? = null
    @JvmField var cameraChangedListener: Any? = null
    /**
     * Index of the camera last switched to successfully; picking the same index again does
     * nothing.
     */
    @JvmField var cameraIndex = 0
    /**
     * Cast to Array<CameraHolder> when a camera switch fails.
     */
    @JvmField var cameras: Any? = null
    @JvmField var dialog: Any? = null
    @JvmField var parameters: Any? = null

    /**
     * Pairs a Camera.Parameters flash-mode constant with its label; toString returns the label
     * because ArrayAdapter shows items through toString.
     */
    class FlashMode {
        @JvmField var flashMode: String? = null
        @JvmField var descr = ""
        override fun toString(): String {
            return descr
        }
    }

    class CameraHolder(@JvmField val index: Int, @JvmField val name: String) {
        override fun toString(): String {
            return name
        }

        /**
         * Equality by index and name lets indexOf in the camera listener find the holder matching
         * the widget's value.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is CameraHolder) return false

            val that = other

            return if (index != that.index) false else name == that.name
        }

        /**
         * Matches equals; for example, index 1 with name "a" (hash 97) gives 31 * 1 + 97 = 128.
         */
        override fun hashCode(): Int {
            var result = index
            result = 31 * result + name.hashCode()
            return result
        }
    }

    // Switches to the chosen camera; if it can't be started, the selection is set again from the camera list
    fun createCameraSelectedListener(widget: ComboBoxWidget, root: View?): OnSelectedListener = OnSelectedListener {
        val holder = widget.get() as CameraHolder
        val index = holder.index
        if (cameraIndex != index) {
            val selected = widget.get()
            val activity = root!!.context as CameraActivity
            // The old camera is stopped before the index changes, and the picture size and api9
            // version are zeroed before startCamera runs.
            activity.stopCamera()
            activity.cameraIndex = index
            activity.api9?.version = 0
            activity.pictureWidth = 0
            activity.pictureHeight = 0
            activity.startCamera()
            val newCamera = activity.camera
            // A null camera after startCamera means the restart failed, so cameraIndex, camera and
            // parameters keep the old camera's values.
            if (newCamera != null) {
                parameters = newCamera.parameters
                cameraIndex = index
                camera = newCamera
                initCameraParameters(root!!)
            } else {
                val holders = cameras as Array<CameraHolder>
                widget.set(holders[holders.indexOf(selected)])
            }
        }
    }

    fun initCameraParameters(root: View) {
        val resolutionWidget = root.findViewById<ComboBoxWidget>(R.id.spinnerResolution)
        // Used as out-parameters for getResolutions; both start at -1 and stay there when there is
        // no camera.
        val idxOptimal = AtomicInteger(-1)
        val idxIdeal = AtomicInteger(-1)
        val resolutions = getResolutions(camera as Camera?, idxOptimal, idxIdeal)
        val resAdapter = ArrayAdapter(root.context, android.R.layout.select_dialog_singlechoice,
                resolutions)
        val resTitle = root.context.getString(R.string.labelResolution)
        resolutionWidget.itemsAdapter = resAdapter
        resolutionWidget.title = resTitle
        // The current picture size is preferred, then the largest size, then no selection (for
        // example, when the list is empty).
        resolutionWidget.set(
                if (idxOptimal.get() in resolutions.indices) resolutions[idxOptimal.get()]
                else if (idxIdeal.get() in resolutions.indices) resolutions[idxIdeal.get()]
                else null)
        resolutionWidget.setOnSelectedListener(OnSelectedListener {
            val selected = resolutionWidget.get() as String? ?: return@OnSelectedListener
            if (selected !in resolutions) return@OnSelectedListener
            // For example, "1920x1080" splits into "1920" and "1080", giving setPictureSize(1920,
            // 1080); a value that fails to parse changes nothing.
            val size = selected.split("x")
            val width = size.getOrNull(0)?.toIntOrNull() ?: return@OnSelectedListener
            val height = size.getOrNull(1)?.toIntOrNull() ?: return@OnSelectedListener
            val params = parameters as Camera.Parameters? ?: return@OnSelectedListener
            params.setPictureSize(width, height)
            (camera as Camera?)?.parameters = params
        })

        // getFlashMode returns null when the camera does not support flash, which leaves hasFlash
        // false.
        val currentFlashMode = (parameters as Camera.Parameters?)!!.flashMode
        // Flash settings are shown only when a mode other than "off" is supported
        var hasFlash = false
        if (currentFlashMode != null) {
            for (s in (parameters as Camera.Parameters?)!!.supportedFlashModes) {
                if (s == Camera.Parameters.FLASH_MODE_ON || s == Camera.Parameters.FLASH_MODE_AUTO ||
                        s == Camera.Parameters.FLASH_MODE_TORCH || s == Camera.Parameters.FLASH_MODE_RED_EYE) {
                    hasFlash = true
                    break
                }
            }
        }
        val flashModeWidget = root.findViewById<ComboBoxWidget>(R.id.spinnerFlashMode)
        if (!hasFlash) {
            (flashModeWidget.parent as View).visibility = View.GONE
        } else {
            // Every supported mode, including off, becomes an entry. Labels come from
            // R.array.flash_modes by position (0 off, 1 auto, 2 torch, 3 red-eye, 4 on); any other
            // mode keeps an empty label.
            val modes = (parameters as Camera.Parameters?)!!.supportedFlashModes!!.map { s ->
                val mode = FlashMode()
                mode.descr = ""
                mode.flashMode = s!!
                val flashModeResources: Array<String> = Globals.context.resources.getStringArray(R.array.flash_modes)
                when (s) {
                    Camera.Parameters.FLASH_MODE_AUTO -> mode.descr = flashModeResources[1]
                    Camera.Parameters.FLASH_MODE_ON -> mode.descr = flashModeResources[4]
                    Camera.Parameters.FLASH_MODE_OFF -> mode.descr = flashModeResources[0]
                    Camera.Parameters.FLASH_MODE_RED_EYE -> mode.descr = flashModeResources[3]
                    Camera.Parameters.FLASH_MODE_TORCH -> mode.descr = flashModeResources[2]
                }
                mode
            }
            if (modes.isNotEmpty()) {
                val flashModeAdapter = ArrayAdapter(root.context, android.R.layout.select_dialog_singlechoice, modes)
                flashModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                val flashTitle = root.context.getString(R.string.labelFlashMode)
                flashModeWidget.itemsAdapter = flashModeAdapter
                flashModeWidget.title = flashTitle
                // The camera's current mode is preselected, otherwise the first entry.
                val mode = modes.firstOrNull { it.flashMode == currentFlashMode }
                flashModeWidget.set(mode ?: modes[0])
            }
            (flashModeWidget.parent as View).visibility = View.VISIBLE
        }
        // This listener is attached even when the flash row is hidden.
        flashModeWidget.setOnSelectedListener(OnSelectedListener {
            val mode = flashModeWidget.get() as? FlashMode ?: return@OnSelectedListener
            val params = parameters as Camera.Parameters? ?: return@OnSelectedListener
            params.flashMode = mode.flashMode
            (camera as Camera?)?.parameters = params
        })

        val autoFocusWidget = root.findViewById<ComboBoxWidget>(R.id.spinnerAutoFocus)
        // Index 0 is "no" and index 1 is "yes"; the listener reads the choice back by comparing
        // the text with the "yes" string.
        val autofocusOptions = arrayOf(root.context.getString(R.string.no), root.context.getString(R.string.yes))
        val afAdapter = ArrayAdapter(root.context, android.R.layout.select_dialog_singlechoice, autofocusOptions)
        val afTitle = root.context.getString(R.string.labelAutoFocus)
        autoFocusWidget.itemsAdapter = afAdapter
        autoFocusWidget.title = afTitle
        autoFocusWidget.set(if (autoFocusEnabled) root.context.getString(R.string.yes) else root.context.getString(R.string.no))
        autoFocusWidget.setOnSelectedListener(OnSelectedListener {
            val enabled = autoFocusWidget.get() == root.context.getString(R.string.yes)
            // The dialog's views were inflated with the activity as their context.
            val activity = root.context as CameraActivity
            activity.autoFocusEnabled = enabled
            // This runs only after the new flag has been stored on the activity.
            ByteString.runBarcodeAutofocus(activity)
        })
    }

    /**
     * The camera's picture sizes as "WIDTHxHEIGHT"; idxOptimal gets the index of the size the
     * camera uses now and idxIdeal that of the largest size (-1 when there is none).
     */
    fun getResolutions(camera: Camera?, idxOptimal: AtomicInteger, idxIdeal: AtomicInteger): Array<String> {
        // With no camera, this returns an empty array and leaves both indices at the values passed
        // in.
        val params = camera?.parameters ?: return emptyArray()
        val sizes = params.supportedPictureSizes.orEmpty()
        // This is -1 if the current pictureSize is not in the supported list.
        idxOptimal.set(sizes.indexOfFirst { it.width == params.pictureSize.width && it.height == params.pictureSize.height })
        // The index of the largest area wins; for example, 640x480 (307200) and 1280x720 (921600)
        // give idxIdeal = 1.
        idxIdeal.set(sizes.indices.maxByOrNull { sizes[it].width * sizes[it].height } ?: -1)
        return sizes.map { "${it.width}x${it.height}" }.toTypedArray()
    }
}
