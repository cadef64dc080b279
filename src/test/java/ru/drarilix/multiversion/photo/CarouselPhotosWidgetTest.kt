package ru.drarilix.multiversion.photo

import android.app.Activity
import android.hardware.Camera
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.PhotoOwner
import ru.drarilix.multiversion.database.DatabaseParams

@RunWith(AppTestRunner::class)
class CarouselPhotosWidgetTest {
    private val owner = object : PhotoOwner {
        override val clientIdForLocationCheck: String? = null
        override val staticPhotos = emptyArray<String>()
        override val tableIdPhotoOwner = 1
        override val idPhotoOwner = "C7"
        override val descrPhotoOwner = "A&B_Store North"
        override val directory = "Clients"
    }

    @Test
    fun aPhotoTakenFromTheCarouselIsListedAndRecordedOnSave() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Globals.context = host.application
        DatabaseParams.databasesOpened.clear()
        val params = DatabaseParams.RegisterNewDatabase("shop")
        params.OpenDatabase()
        Globals.CurrentDatabase = params
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        val widget = CarouselPhotosWidget(host)
        widget.set(owner)
        widget.binding.buttonTakePhoto.performClick()

        val camera = Robolectric.buildActivity(CameraActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val surface = camera.findViewById<SurfaceView>(R.id.surfacePreview)
        shadowOf(surface).fakeSurfaceHolder.callbacks.toList().forEach { it.surfaceCreated(surface.holder) }
        camera.onPhotoTaked.onPictureTaken(byteArrayOf(-1, -40, -1, -38, 1, -1, -39), camera.camera)
        camera.findViewById<View>(R.id.buttonSave).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val path = widget.getPhotos().single()
        assertTrue(path.matches(Regex("Clients/ABStore No_\\d{8}_\\d{6}_C7_1_.*\\.jpg")))
        widget.save()
        params.Database!!.rawQuery("SELECT ObjectId, ObjectType FROM Photos WHERE Path=?", arrayOf(path)).use {
            assertTrue(it.moveToNext())
            assertEquals("C7" to "1", it.getString(0) to it.getString(1))
        }
    }
}
