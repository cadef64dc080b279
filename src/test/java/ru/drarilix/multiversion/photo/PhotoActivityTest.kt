package ru.drarilix.multiversion.photo

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ru.drarilix.AppTestRunner
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams

@RunWith(AppTestRunner::class)
class PhotoActivityTest {
    private fun root(view: View): RootForTest? = view as? RootForTest
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }

    /** Real decoding: the picture shows only when the image file is read as a bitmap. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theGalleryShowsThePhotoItIsOpenedWith() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        Globals.context = app
        DatabaseParams.databasesOpened.clear()
        val params = DatabaseParams.RegisterNewDatabase("shop")
        params.OpenDatabase()
        Globals.CurrentDatabase = params
        val photoRoot = getPhotoRootUri(app, params)
        val file = File(photoRoot.path!!, "C7_1.jpg")
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file)
        val photo = Uri.fromFile(file).toString()

        // The intent as a goods row or the photos widget builds it: the photos' uris, the one to show first
        val intent = Intent(app, PhotoActivity::class.java)
            .putExtra("ImageDescr", "A&B Store")
            .putExtra("ImageRoot", photoRoot.toString())
            .putExtra("ImagePaths", arrayOf(photo))
            .putExtra("ImageIndex", 0)
        val activity = Robolectric.buildActivity(PhotoActivity::class.java, intent).setup().get()
        var shown = false
        for (i in 0 until 60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            shown = root(activity.window.decorView)!!.semanticsOwner.getAllSemanticsNodes(false)
                .any { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(photo) == true }
            if (shown) break
            Thread.sleep(50)
        }
        assertTrue(shown)
    }
}
