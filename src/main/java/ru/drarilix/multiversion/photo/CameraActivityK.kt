/*
 * Finds barcodes in legacy Camera preview frames with ZXing and reports them to the hosting
 * CameraActivity. onPreviewFrame builds the per-frame callback, which starts a background decode
 * only when the previous decode job has completed and posts any hit to onBarcodeTaken on the main
 * thread. onBarcodeTaken draws the code's frame over the preview, delivers the code, and detaches
 * the callback for one second before attaching a new one. In this code the TooltipPopup serves as
 * shared state: mMessageView holds the running decode Job, mContext the MultiFormatReader,
 * mTmpAnchorPos a list of pending skips, and mTmpDisplayFrame the collected codes. stopBarcodeScan
 * waits on that Job.
 */
package ru.drarilix.multiversion.photo

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.hardware.Camera
import android.os.Message
import android.os.Messenger
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppTooltipPopup as TooltipPopup
import androidx.lifecycle.lifecycleScope
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.Result
import com.google.zxing.ResultPoint
import com.google.zxing.common.HybridBinarizer
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import ru.drarilix.catalog.huawei.R

/**
 * Has no instance members; everything lives in the companion object and takes the activity and
 * state holder as arguments.
 */
class CameraActivityK {

    /**
     * rect is measured in the coordinates of the centred crop that was decoded, not the full
     * preview frame; onBarcodeTaken shifts it back.
     */
    data class BarcodeOnBitmap(val barcode: String, val rect: Rect)

    companion object{
        /** The bounds of the result points, kept inside a width x height picture. */
        fun getRectFromPoints(points: Array<ResultPoint?>?, width: Int, height: Int): Rect {
            // Null points are dropped, so a result whose points are all null falls back to the
            // whole picture, like an empty array.
            val found = points?.filterNotNull().orEmpty()
            if (found.isEmpty()) return Rect(0, 0, width, height)
            // Fractions are truncated and each edge is clamped separately, e.g. points (10.7,
            // 20.2) and (50.9, 5.3) in 448x336 give Rect(10, 5, 50, 20).
            return Rect(
                found.minOf { it.x }.toInt().coerceIn(0, width), found.minOf { it.y }.toInt().coerceIn(0, height),
                found.maxOf { it.x }.toInt().coerceIn(0, width), found.maxOf { it.y }.toInt().coerceIn(0, height))
        }

        /**
         * A decoded code: its frame is shown over the preview for a second. SCAN_BARCODE returns
         * the code as "SCAN_RESULT" and closes; SCAN_BARCODES hands it to the caller's
         * "BarcodeMessenger" (what 0, "Barcode"), whose replies ReplyHandler carries out, or
         * without one keeps it for the result, and pauses decoding for a second.
         */
        fun onBarcodeTaken(activity: CameraActivity, contextBarcode: TooltipPopup, camera: Camera,
                           barcode: BarcodeOnBitmap, previewWidth: Int, previewHeight: Int,
                           rectangleWidth: Int, rectangleHeight: Int) {
            val preview = activity.findViewById<View>(R.id.surfacePreview)
            val frame = activity.findViewById<View>(R.id.frameBarcode)
            // Crop coordinates to preview coordinates, turned when the preview shows upright
            val r = Rect(barcode.rect)
            // Moves the rect by the crop's margin so it lands in full-frame pixels, e.g. 640x480
            // with a 448x336 crop adds (96, 72).
            r.offset((previewWidth - rectangleWidth) / 2, (previewHeight - rectangleHeight) / 2)
            // The rotated mapping is used only when the view is portrait while the camera frame is
            // landscape.
            val turned = preview.height > preview.width && previewWidth > previewHeight
            val fx = preview.width.toFloat() / (if (turned) previewHeight else previewWidth)
            val fy = preview.height.toFloat() / (if (turned) previewWidth else previewHeight)
            // Rotates 90 degrees, mapping (x, y) to (previewHeight - y, x); e.g. r = (100, 80,
            // 200, 180) with previewHeight 480 becomes (300, 100, 400, 200).
            val box = if (turned) Rect(previewHeight - r.bottom, r.left, previewHeight - r.top, r.right) else r
            // The +1 counts the edge pixel; with fx = 1080/480 = 2.25 a 100-pixel box becomes 227
            // view pixels wide and starts at leftMargin 675.
            frame.layoutParams = FrameLayout.LayoutParams(((box.width() + 1) * fx).toInt(), ((box.height() + 1) * fy).toInt())
                .apply { leftMargin = (box.left * fx).toInt(); topMargin = (box.top * fy).toInt() }
            frame.visibility = View.VISIBLE
            // Schedules the frame to be hidden again one second later, even on the finishing
            // branch below.
            showBarcodeFrame(activity, frame)
            // Returns before the callback is detached, because the activity is finishing.
            if (activity.action == "ru.drarilix.CameraActivity.SCAN_BARCODE") {
                activity.setResult(Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", barcode.barcode))
                activity.finish()
                return
            }
            val messenger = activity.intent.getParcelableExtra<Messenger>("BarcodeMessenger")
            if (messenger != null) {
                val message = Message.obtain(null, 0)
                message.data.putString("Barcode", barcode.barcode)
                // A new reply Messenger is created for each code, so replies are tied to this
                // activity and state holder.
                message.replyTo = Messenger(ReplyHandler(activity, contextBarcode))
                messenger.send(message)
            } else {
                @Suppress("UNCHECKED_CAST")
                (contextBarcode.mTmpDisplayFrame as ArrayList<String>).add(barcode.barcode)
            }
            // Stops frame delivery during the pause, so no new decode jobs start.
            camera.setPreviewCallback(null)
            activity.lifecycleScope.launch {
                delay(1000)
                // The callback is restored only if the activity still holds this same Camera
                // object, so a camera that was replaced meanwhile is not given a callback again.
                if (activity.camera === camera) camera.setPreviewCallback(onPreviewFrame(activity, contextBarcode))
            }
        }

        /**
         * Blocks the calling thread until the current decode job ends; if no job was ever stored,
         * it returns at once.
         */
        fun stopBarcodeScan(contextBarcode: TooltipPopup) {
            runBlocking {
                val job = contextBarcode.mMessageView as Job? ?: return@runBlocking null
                job.join()
            }
        }

        fun showBarcodeFrame(
            activity: CameraActivity,
            frameBarcode: View
        ) {
            // Each call schedules its own hide, so a frame shown again within the second can be
            // hidden by an earlier timer.
            activity.lifecycleScope.launch {
                delay(1000)
                // The visibility change is made on the main thread.
                activity.lifecycleScope.launch(Dispatchers.Main) { frameBarcode.visibility = View.GONE }
            }
        }


        /**
         * The returned callback holds activity and contextBarcode, and onBarcodeTaken creates a
         * new one each time it restores delivery.
         */
        fun onPreviewFrame(
            activity: CameraActivity,
            contextBarcode: TooltipPopup
        ) = Camera.PreviewCallback { data, camera ->
            data!!
            // Both platform values are asserted non-null before any job starts; a null throws on
            // the callback thread.
            camera!!

            // Frames that arrive while a decode is still running are dropped rather than queued.
            val job = contextBarcode.mMessageView as Job?
            if (job == null || job.isCompleted) {
                // The Job is stored for the next frame's check and for stopBarcodeScan.
                contextBarcode.mMessageView = activity.lifecycleScope.launch(Dispatchers.Default) {
                    val tmp = contextBarcode.mTmpAnchorPos as ArrayList<*>
                    // Each queued entry uses up one decode cycle. The entry is removed, the job
                    // waits 200 ms, and that frame is not decoded.
                    if (tmp.isEmpty()) {
                        // Without a reader in mContext the frame is skipped, and the next frame
                        // tries again.
                        if (contextBarcode.mContext == null) {
                            return@launch
                        }
                        val size = camera.parameters.previewSize
                        // The crop is the centred 70% of the frame, e.g. 640x480 gives an origin
                        // of (96, 72) and a size of 448x336.
                        val top_width = (0.15 * size.width).roundToInt()
                        val top_height = (0.15 * size.height).roundToInt()
                        val bitmap_width = (0.7 * size.width).roundToInt()
                        val bitmap_height = (0.7 * size.height).roundToInt()
                        fun decoderBitmap(source: PlanarYUVLuminanceSource): Result? {
                            val bitmap = BinaryBitmap(HybridBinarizer(source))
                            // Any failure, including no code found, yields null. The reader is
                            // reset in every case so state from one decodeWithState call does not
                            // carry over to the next.
                            return try {
                                (contextBarcode.mContext as MultiFormatReader?)!!.decodeWithState(bitmap)
                            } catch (throwable: Throwable) {
                                null
                            } finally {
                                (contextBarcode.mContext as MultiFormatReader?)!!.reset()
                            }
                        }

                        // When nothing is found, the frame is decoded again mirrored horizontally
                        val onBarcodeTaken: Pair<BarcodeOnBitmap?, BarcodeOnBitmap?> = decoderBitmap(
                            PlanarYUVLuminanceSource(
                                data,
                                size.width,
                                size.height,
                                top_width,
                                top_height,
                                bitmap_width,
                                bitmap_height,
                                false
                            )
                        )?.let {
                            // A direct hit fills the first slot and leaves the second null, so the
                            // mirrored pass runs only when the direct pass fails.
                            return@let Pair(
                                BarcodeOnBitmap(
                                    it.text,
                                    getRectFromPoints(
                                        it.resultPoints,
                                        bitmap_width,
                                        bitmap_height
                                    )
                                ),
                                null
                            )
                        } ?: run {
                            return@run Pair(
                                null,
                                decoderBitmap(
                                    PlanarYUVLuminanceSource(
                                        data,
                                        size.width,
                                        size.height,
                                        top_width,
                                        top_height,
                                        bitmap_width,
                                        bitmap_height,
                                        true
                                    )
                                )?.let {
                                    // The rect is taken from the mirrored picture's points, using
                                    // the same crop bounds.
                                    return@let BarcodeOnBitmap(
                                        it.text,
                                        getRectFromPoints(
                                            it.resultPoints,
                                            bitmap_width,
                                            bitmap_height
                                        ),
                                    )
                                })
                        }
                        val (barcodeNew, barcodeNewInverted) = onBarcodeTaken
                        // The preview size is read again here to give the full-frame and crop
                        // sizes that onBarcodeTaken uses.
                        val size2 = camera.parameters.previewSize
                        val rectangleWidth = (0.7 * size2.width).roundToInt()
                        val rectangleHeight = (0.7 * size2.height).roundToInt()
                        // View updates and camera callback changes run on the main thread; at most
                        // one result is passed, and the direct one wins.
                        activity.lifecycleScope.launch(Dispatchers.Main) {
                            if (barcodeNew != null) {
                                onBarcodeTaken(
                                    activity,
                                    contextBarcode,
                                    camera,
                                    barcodeNew,
                                    size2.width,
                                    size2.height,
                                    rectangleWidth,
                                    rectangleHeight
                                )
                            } else if (barcodeNewInverted != null) {
                                onBarcodeTaken(
                                    activity,
                                    contextBarcode,
                                    camera,
                                    barcodeNewInverted,
                                    size2.width,
                                    size2.height,
                                    rectangleWidth,
                                    rectangleHeight
                                )
                            }
                        }
                    } else {
                        // Removes the head of the shared list, which shortens the skip queue by
                        // one.
                        tmp.removeAt(0)
                        delay(200)
                    }
                }
            }
        }
    }
}
