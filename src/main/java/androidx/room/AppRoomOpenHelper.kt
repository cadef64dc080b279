package androidx.room

import android.hardware.Camera
import android.view.Surface
import ru.drarilix.multiversion.photo.CameraActivity
import ru.drarilix.multiversion.photo.ZoomScaleListener

/**
 * The app's camera zoom holder that CameraActivity and ZoomScaleListener call RoomOpenHelper
 * (room's class of that name has other members): configuration holds the open Camera, version the
 * zoom index, and delegate the pinch listener that changes it.
 */
class AppRoomOpenHelper(@JvmField val classId: Int, @JvmField val flags: Byte) {
    @JvmField var configuration: Any? = null
    @JvmField var version = 0
    @JvmField var delegate: Any? = ZoomScaleListener(this)

    companion object {
        /**
         * The parameters for a camera just opened on the activity's preview: the stored picture
         * size when the camera offers it (else the camera's own), the stored flash mode when
         * offered, the zoom index up to the camera's maximum, the largest preview size of the
         * picture's aspect ratio, and the display turned to the screen's rotation.
         */
        @JvmStatic
        fun setCameraParameters(activity: CameraActivity, camera: Camera?, pictureWidth: Int, pictureHeight: Int,
                                flashMode: String?, zoom: Int): Camera.Parameters {
            val params = camera!!.parameters
            if (params.supportedPictureSizes?.any { it.width == pictureWidth && it.height == pictureHeight } == true) {
                params.setPictureSize(pictureWidth, pictureHeight)
            }
            if (flashMode != null && params.supportedFlashModes?.contains(flashMode) == true) {
                params.flashMode = flashMode
            }
            if (params.isZoomSupported) {
                params.zoom = minOf(zoom, params.maxZoom)
            }
            val picture = params.pictureSize
            val preview = params.supportedPreviewSizes
                ?.filter { it.width * picture.height == it.height * picture.width }
                ?.maxByOrNull { it.width * it.height }
            if (preview != null) {
                params.setPreviewSize(preview.width, preview.height)
            }
            val degrees = when (activity.windowManager.defaultDisplay.rotation) {
                Surface.ROTATION_90 -> 90
                Surface.ROTATION_180 -> 180
                Surface.ROTATION_270 -> 270
                else -> 0
            }
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(activity.cameraIndex, info)
            camera.setDisplayOrientation(
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) (360 - (info.orientation + degrees) % 360) % 360
                else (info.orientation - degrees + 360) % 360)
            return params
        }
    }
}
