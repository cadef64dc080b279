package ru.drarilix.multiversion.photo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import ru.drarilix.multiversion.database.DatabaseParams

/** The folder of a database's photos (created with its subfolders when missing). */
fun getPhotoRootUri(context: Context, dbParams: DatabaseParams): Uri = dbParams.getPhotoDirUri(context)

/**
 * Downloads url/fileName into the folder dir as fileName, through buffer. A failed request
 * throws and leaves no file behind.
 */
fun downloadPhoto(context: Context, url: Uri, fileName: String, dir: DocumentFile, buffer: ByteArray) {
    val connection = URL(url.buildUpon().appendPath(fileName).build().toString()).openConnection() as HttpURLConnection
    try {
        if (connection.responseCode != HttpURLConnection.HTTP_OK)
            throw java.io.IOException("HTTP " + connection.responseCode + " " + fileName)
        dir.findFile(fileName)?.delete()
        val file = dir.createFile("image/*", fileName) ?: throw java.io.IOException(fileName)
        try {
            connection.inputStream.use { input ->
                context.contentResolver.openOutputStream(file.uri)!!.use { output ->
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                    }
                }
            }
        } catch (e: Exception) {
            file.delete()
            throw e
        }
    } finally {
        connection.disconnect()
    }
}

/**
 * The picture fileName of a database's photo folder, downloaded from url first when it is not
 * there yet (url null: only the local file). Null when there is none.
 */
fun loadPhoto(context: Context, dbParams: DatabaseParams, url: Uri?, fileName: String): ImageBitmap? {
    val root = getPhotoRootUri(context, dbParams)
    val file = File(root.path!!, fileName)
    if (!file.exists() && url != null) {
        try {
            downloadPhoto(context, url, fileName, DocumentFile.fromFile(file.parentFile!!), ByteArray(16384))
        } catch (e: Exception) {
            return null
        }
    }
    return if (file.exists()) BitmapFactory.decodeFile(file.absolutePath)?.asImageBitmap() else null
}

/** The picture at uri scaled down by a power of two to no less than width x height; null if unreadable. */
fun createPreviewImage(context: Context, uri: Uri, width: Int, height: Int): Bitmap? {
    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    // a bounds-only decode returns null by design: only an unopenable uri ends here
    (context.contentResolver.openInputStream(uri) ?: return null).use { BitmapFactory.decodeStream(it, null, options) }
    var sample = 1
    while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height)
        sample *= 2
    return context.contentResolver.openInputStream(uri)?.use {
        BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
    }
}
