package ru.drarilix.libshaped

import android.app.Application
import android.net.Uri
import androidx.tracing.AppTrace
import androidx.tracing.Trace
import androidx.work.Configuration
import androidx.work.Operation
import java.io.File
import java.math.BigInteger
import java9.util.J8Arrays
import kotlin.math.log
import kotlin.math.roundToInt
import okhttp3.Request
import okhttp3.internal.http.HttpMethod
import org.bouncycastle.crypto.params.DSAParameters
import org.bouncycastle.crypto.params.DSAPrivateKeyParameters
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The first commit's library-shaped files build under their own names: the real classes still answer. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LibraryNamesTest {

    @Test
    fun stdlibFacadesOfTheSameNamesStillWork() {
        assertEquals(3, 2.5.roundToInt()) // kotlin.math.MathKt
        assertEquals(3.0, log(8.0, 2.0), 1e-9)
        assertEquals(setOf(1, 2), setOf(1, 2, 1)) // kotlin.collections.SetsKt
        assertEquals(listOf(1, 2, 4), generateSequence(1) { it * 2 }.take(3).toList()) // kotlin.sequences.SequencesKt
        assertEquals(7, '7'.digitToInt()) // kotlin.text.CharsKt
        assertEquals(listOf(1, 2), (1 to 2).toList()) // kotlin.TuplesKt
        assertTrue(Exception("x").stackTraceToString().startsWith("java.lang.Exception: x")) // kotlin.ExceptionsKt
    }

    @Test
    fun libraryClassesOfTheSameNamesStillWork() {
        Trace.beginSection("libshaped")
        Trace.endSection()
        assertTrue(Operation.SUCCESS is Operation.State)
        // Configuration's constructor builds its executors through androidx.work.ConfigurationKt.
        assertTrue(Configuration.Builder().build().executor != null)
        assertEquals("ViewUtilsApi19", Class.forName("androidx.transition.ViewUtilsApi21").superclass.simpleName)
        assertFalse(HttpMethod.permitsRequestBody("GET"))
        assertThrows(IllegalArgumentException::class.java) {
            Request.Builder().url("http://localhost/").method("POST", null)
        }
        val g = BigInteger.valueOf(2)
        assertEquals(BigInteger.TEN, DSAPrivateKeyParameters(BigInteger.TEN, DSAParameters(BigInteger.valueOf(23), BigInteger.valueOf(11), g)).x)
        assertEquals(2L, J8Arrays.spliterator(arrayOf(1, 2)).estimateSize()) // java9.util.Spliterator
    }

    @Test
    fun photoTreePathsAreEncodedSoThatGetParentCutsThemBack() {
        val root = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADocs")
        val photo = AppTrace.appendPath(root, "Photos/a.jpg")
        assertEquals("$root%2FPhotos%2Fa.jpg", photo.toString())
        assertEquals("$root%2FPhotos", AppTrace.getParent(photo).toString())
        val dir = Uri.fromFile(File("/sdcard/Photos"))
        assertEquals(dir, AppTrace.getParent(AppTrace.appendPath(dir, "a.jpg")))
    }

    @Test
    fun sharedFilesGoThroughTheManifestFileProvider() {
        val context = RuntimeEnvironment.getApplication()
        val file = File(context.filesDir, "photo.jpg").apply { writeText("x") }
        val uri = AppTrace.getFileUri(context, file)
        assertEquals("content://ru.drarilix.catalog.huawei.fileprovider/files/photo.jpg", uri.toString())
    }
}
