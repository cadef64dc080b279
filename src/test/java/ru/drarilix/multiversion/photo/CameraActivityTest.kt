package ru.drarilix.multiversion.photo

import android.app.Application
import android.content.Intent
import android.hardware.Camera
import android.view.SurfaceView
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import java.io.File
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
import ru.drarilix.multiversion.database.DatabaseParams

@RunWith(AppTestRunner::class)
class CameraActivityTest {
    @Test
    fun aTakenPhotoIsSavedWithItsExifAndRecordedForItsObject() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Globals.context = app
        DatabaseParams.databasesOpened.clear()
        val params = DatabaseParams.RegisterNewDatabase("shop")
        params.OpenDatabase()
        Globals.CurrentDatabase = params
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        val intent = Intent(app, CameraActivity::class.java).setAction("ru.drarilix.CameraActivity.TAKE_PHOTO")
            .putExtra("FilePathPattern", "Клиенты/C1_<DATE_TIME>.jpg").putExtra("ObjectId", "C1").putExtra("ObjectType", 1)
        val activity = Robolectric.buildActivity(CameraActivity::class.java, intent).setup().get()
        val surface = activity.findViewById<SurfaceView>(R.id.surfacePreview)
        shadowOf(surface).fakeSurfaceHolder.callbacks.toList().forEach { it.surfaceCreated(surface.holder) }

        // The camera's picture: start, a comment segment, scan data, end
        val jpeg = byteArrayOf(-1, -40, -1, -2, 0, 4, 104, 105, -1, -38, 1, 2, 3, -1, -39)
        activity.onPhotoTaked.onPictureTaken(jpeg, activity.camera)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutPhoto).visibility)
        activity.findViewById<EditText>(R.id.textDescr).setText("shelf")
        activity.findViewById<View>(R.id.buttonSave).performClick()

        assertTrue(activity.isFinishing)
        val path = shadowOf(activity).resultIntent.getStringExtra("PhotoPath")!!
        assertTrue(path.matches(Regex("Клиенты/C1_\\d{8}_\\d{6}\\.jpg")))
        params.Database!!.rawQuery("SELECT ObjectId, ObjectType, Sent FROM Photos WHERE Path=?", arrayOf(path)).use {
            assertTrue(it.moveToNext())
            assertEquals(listOf("C1", "1", "0"), listOf(it.getString(0), it.getString(1), it.getString(2)))
        }
        val saved = String(File(params.getPhotoDirUri(app).path, path).readBytes(), Charsets.ISO_8859_1)
        // The EXIF block with the description follows the start marker; the picture's segments follow it
        assertTrue(saved.startsWith("\u00FF\u00D8\u00FF\u00E1") && saved.contains("Exif") && saved.contains("shelf") &&
            saved.contains("\u00FF\u00FE\u0000\u0004hi\u00FF\u00DA\u0001\u0002\u0003\u00FF\u00D9"))
    }
}
