package okio

import android.hardware.Camera
import androidx.appcompat.widget.AppTooltipPopup
import androidx.lifecycle.lifecycleScope
import com.google.zxing.BarcodeFormat
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.drarilix.multiversion.photo.CameraActivity
import ru.drarilix.multiversion.photo.CameraActivityK

/**
 * The app's camera barcode-scan starter that CameraActivity and CameraSettings call ByteString
 * (okio's class of that name has no such members).
 */
class AppByteString {
    companion object {
        /**
         * Starts decoding the preview frames of an open camera: the holder gets a reader limited
         * to the intent's "BarcodeTypes" (ordinals of BarcodeFormat; all formats without it), an
         * empty list of frames to skip and an empty list of scanned codes.
         */
        @JvmStatic
        fun prepareBarcodeScan(activity: CameraActivity, camera: Camera?): AppTooltipPopup {
            val holder = AppTooltipPopup()
            val reader = MultiFormatReader()
            val types = activity.intent.getIntArrayExtra("BarcodeTypes")
            if (types != null) {
                reader.setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to types.map { BarcodeFormat.values()[it] }))
            }
            holder.mContext = reader
            holder.mTmpAnchorPos = ArrayList<Any>()
            holder.mTmpDisplayFrame = ArrayList<String>()
            camera!!.setPreviewCallback(CameraActivityK.onPreviewFrame(activity, holder))
            return holder
        }

        /**
         * While scanning with autofocus on, the camera refocuses one second after each focus
         * ends, as long as the same camera is open.
         */
        @JvmStatic
        fun runBarcodeAutofocus(activity: CameraActivity) {
            val camera = activity.camera ?: return
            if (activity.contextBarcodeDetector == null || !activity.autoFocusEnabled) return
            activity.lifecycleScope.launch {
                delay(1000)
                if (activity.camera === camera && !CameraActivity.takingPhoto) {
                    camera.autoFocus(activity.autoFocusCallback)
                }
            }
        }
    }
}
