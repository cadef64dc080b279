package ru.belrorex.app

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import androidx.tracing.AppTrace
import ru.drarilix.multiversion.PhotoOwner
import ru.drarilix.multiversion.photo.CarouselPhotosWidget

/**
 * CarouselPhotosWidget's camera result: a photo saved by CameraActivity ("Photo", its path under
 * the photo folder) joins the widget's list as New, to be recorded by save(), and the widget's
 * listener hears of the change.
 */
class PhotoTakenReceiver(private val widget: CarouselPhotosWidget) : ResultReceiver(Handler(Looper.getMainLooper())) {
    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        val path = resultData?.getString("Photo") ?: return
        if (resultCode != Activity.RESULT_OK) return
        val file = AppTrace.getSingleDocumentFile(widget.context, widget.uriPhotoRoot, path)
        widget.photos.add(PhotoOwner.PhotoInfo(path, file.uri, PhotoOwner.PhotoState.New))
        widget.updatePhotos()
        widget.imageListChangedListener?.onSelected(widget)
    }
}
