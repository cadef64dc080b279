/*
 * Holds static helpers in the companion: a trace-enabled check that caches a reflected platform
 * method in companion fields, a Compose hyperlink, an Int pair packed into a Long, and Uri and
 * DocumentFile helpers. The storage helpers branch on the scheme. "file" URIs go through
 * java.io.File, and all other URIs are treated as Storage Access Framework tree URIs, with child
 * paths appended as percent-encoded "/name" text. createSubdirs builds on getDirDocumentFile, and
 * getParent strips the last encoded segment from such a URI.
 */
package androidx.tracing

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.util.Log

import androidx.compose.foundation.clickable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextDecoration
import androidx.core.content.FileProvider
import androidx.documentfile.provider.DocumentFile

import java.io.File
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

abstract class AppTrace {

  companion object {
    @JvmField
    var _qrCode2: ImageVector? = null

    @JvmField
    var sIsTagEnabledMethod: Method? = null

    /**
     * Read reflectively together with the method and passed to every later invoke.
     */
    @JvmField
    var sTraceTagApp: Long = 0

    @JvmStatic
    fun isEnabled(): Boolean {
      // The direct call exists only on newer platforms. On older ones it throws NoSuchMethodError
      // or NoClassDefFoundError, which are swallowed so that the reflective path below runs
      // instead.
      try {
        if (sIsTagEnabledMethod == null) {
          return android.os.Trace.isEnabled()
        }
      } catch (e: NoSuchMethodError) {
      } catch (e: NoClassDefFoundError) {
      }
      try {
        // Both fields are set together on the first successful lookup, so later calls reuse them
        // without reflection lookups.
        if (sIsTagEnabledMethod == null) {
          sTraceTagApp = android.os.Trace::class.java.getField("TRACE_TAG_APP").getLong(null)
          sIsTagEnabledMethod = android.os.Trace::class.java.getMethod("isTagEnabled", Long::class.javaPrimitiveType)
        }
        return sIsTagEnabledMethod!!.invoke(null, sTraceTagApp) as Boolean
      } catch (e: Exception) {
        // A failure inside isTagEnabled itself is rethrown unwrapped if it is a RuntimeException
        // and wrapped otherwise. Only lookup or access failures are logged and turned into false.
        if (e is InvocationTargetException) {
          val cause = e.cause
          if (cause is RuntimeException) {
            throw cause
          }
          throw RuntimeException(cause)
        }
        Log.v("Trace", "Unable to call isTagEnabled via reflection", e)
      }
      return false
    }

    @JvmStatic
    @Composable
    fun Hyperlink(text: String, uri: Uri, modifier: Modifier = Modifier) {
      val context = LocalContext.current
      // The click handler comes first, so the caller's modifier is applied on top of the clickable
      // area. A click opens the link in the viewer that the system picks.
      val linkModifier = Modifier.clickable { context.startActivity(Intent(Intent.ACTION_VIEW, uri)) }
        .then(modifier)
      Text(text, linkModifier, color = Color.Blue, textDecoration = TextDecoration.Underline)
    }

    /** Packs [x] into the high and [y] into the low 32 bits. */
    @JvmStatic
    fun IntOffset(x: Int, y: Int): Long {
      // Masking y keeps a negative y from sign-extending into x's half. For example, x=1 and y=-1
      // give 0x00000001FFFFFFFF.
      return (y.toLong() and 0xffffffffL) or (x.toLong() shl 32)
    }

    @JvmStatic
    fun createSubdirs(context: Context, uriRoot: Uri, path: String) {
      val folderLevels: ArrayList<String> = ArrayList<String>()

      // Obtain all parent file
      var file = File(path)
      // Names are prepended while walking upward, stopping at the first ancestor that exists, at a
      // parent with an empty name, or when no parent remains. The existing ancestor is not added,
      // so "/sdcard/x/y" with only /sdcard present gives [x, y].
      do {
        folderLevels.add(0, file.name)
        file = file.parentFile ?: break
      } while (file.name != "/" && (file.name.length != 0 && !file.exists()))

      // Create if not exists each sublevel
      var dirDocumentFile = getDirDocumentFile(context, uriRoot) ?: return
      // Each level is looked up beneath the previous one and created only if absent. If creation
      // returns null the loop stops, and deeper levels are not created.
      for (folder in folderLevels) {
        val newDirFile = dirDocumentFile.findFile(folder)
        dirDocumentFile = newDirFile ?: dirDocumentFile.createDirectory(folder) ?: break
      }
    }

    @JvmStatic
    fun createSubdirs(context: Context, uri: Uri) {
      // Only file URIs are handled; any other scheme returns without creating anything.
      if (uri.scheme != "file") {
        return
      }
      val folderLevels: ArrayList<String> = ArrayList<String>()

      // Obtain all parent file, remembering the topmost one as the root
      var uriRoot = uri
      var file = File(uri.path)
      do {
        folderLevels.add(0, file.name)
        file = file.parentFile ?: break
        // uriRoot trails the walk, so it ends on the first existing ancestor, and the collected
        // names are created beneath it; in the /sdcard example it becomes /sdcard.
        uriRoot = Uri.fromFile(file)
      } while (file.name != "/" && (file.name.length != 0 && !file.exists()))

      // Create if not exists each sublevel
      var dirDocumentFile = getDirDocumentFile(context, uriRoot) ?: return
      for (folder in folderLevels) {
        val newDirFile = dirDocumentFile.findFile(folder)
        dirDocumentFile = newDirFile ?: dirDocumentFile.createDirectory(folder) ?: break
      }
    }

    @JvmStatic
    fun getDirDocumentFile(context: Context, uri: Uri): DocumentFile? {
      return if (uri.scheme == "file") {
        uri.path?.let { DocumentFile.fromFile(File(it)) }
      } else {
        val parentDocumentId = DocumentsContract.getTreeDocumentId(uri)
        // A URI that already names a document inside the tree keeps that document, while a bare
        // tree URI falls back to the tree's own document id.
        val documentId = if (DocumentsContract.isDocumentUri(context, uri))
          DocumentsContract.getDocumentId(uri)
        else
          parentDocumentId
        // The non-null assertion turns a null from fromTreeUri into a NullPointerException.
        DocumentFile.fromTreeUri(context, DocumentsContract.buildDocumentUriUsingTree(uri, documentId))!!
      }
    }

    @JvmStatic
    fun getDirDocumentFile(context: Context, root: Uri, name: String): DocumentFile {
      if (root.scheme == "file") {
        return DocumentFile.fromFile(File(root.path + "/" + name))
      }

      // Encoding turns "/" into "%2F", so a root ending in "primary%3ADocs" with name "x" ends in
      // "primary%3ADocs%2Fx". This extends the tree's document id rather than adding a path
      // segment.
      val folderUri = root.toString() + Uri.encode("/$name")
      val uri = Uri.parse(folderUri)
      val parentDocumentId = DocumentsContract.getTreeDocumentId(uri)
      val documentId = if (DocumentsContract.isDocumentUri(context, uri))
        DocumentsContract.getDocumentId(uri)
      else
        parentDocumentId

      return DocumentFile.fromTreeUri(context, DocumentsContract.buildDocumentUriUsingTree(uri, documentId))!!
    }

    @JvmStatic
    fun getSingleDocumentFile(context: Context, root: Uri, path: String): DocumentFile {
      return if (root.scheme == "file") {
        DocumentFile.fromFile(File(root.path + "/" + path))
      } else {
        val folderUri = root.toString() + Uri.encode("/$path")
        val uri = Uri.parse(folderUri)
        // fromSingleUri wraps exactly this URI with no tree lookup.
        DocumentFile.fromSingleUri(context, uri)!!
      }
    }

    @JvmStatic
    fun getSingleDocumentFile(context: Context, uri: Uri): DocumentFile? {
      return if (uri.scheme == "file") {
        uri.path?.let { DocumentFile.fromFile(File(it)) }
      } else {
        DocumentFile.fromSingleUri(context, uri)!!
      }
    }

    @JvmStatic
    fun getFileUri(context: Context?, file: File): Uri {
      // From Android N on, file URIs cannot be shared with other apps, so a FileProvider URI is
      // used there. Context must then be non-null. The manifest registers the provider under
      // "<package>.fileprovider".
      return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        Uri.fromFile(file)
      } else {
        FileProvider.getUriForFile(context!!, context.packageName + ".fileprovider", file)
      }
    }

    @JvmStatic
    fun appendPath(root: Uri, path: String): Uri {
      return if (root.scheme == "file") {
        Uri.withAppendedPath(root, path)
      } else {
        // For non-file URIs a path "a/b" is appended as "%2Fa%2Fb", the same form that
        // getDirDocumentFile and getSingleDocumentFile build.
        Uri.parse(root.toString() + Uri.encode("/$path"))
      }
    }

    @JvmStatic
    fun getParent(uri: Uri): Uri? {
      return if (uri.scheme == "file") {
        val file = File(uri.path)
        // At the filesystem root parentFile is null, so the result is null.
        file.parentFile?.let { parentFile ->
          Uri.fromFile(parentFile)
        }
      } else {
        uri.toString().let { uriString ->
          val lastIndex: Int = uriString.lastIndexOf("%2F")
          if (lastIndex == -1)
            null
          else
            uriString.substring(0, lastIndex).let { uriStringWithoutLast ->
              Uri.parse(uriStringWithoutLast)
            }
        }
      }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun appendElement(appendable: StringBuilder, `object`: Any?, transform: ((Any?) -> CharSequence)?) {
      // A transform takes precedence over the value's type. Without one, null is appended as the
      // text "null", a Char as a single character, and anything else through toString.
      if (transform != null) appendable.append(transform(`object`))
      else if (`object` == null) appendable.append(null as CharSequence?)
      else if (`object` is CharSequence) appendable.append(`object` as CharSequence?)
      else if (`object` is Char) appendable.append(`object`)
      else appendable.append(`object`.toString())
    }

  }
}
