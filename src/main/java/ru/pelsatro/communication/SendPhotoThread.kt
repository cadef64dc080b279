/*
 * Uploads the photo folders under the database's photo directory through a DataExchange in File
 * mode and posts a progress line to the activity before each folder. The goods and client folders
 * go first with fixed type labels, then one folder for each document type that DocInfoFactory
 * returns. The connection is opened here but not closed, so the caller must disconnect it, as
 * sendPhotoCoroutine does.
 */
package ru.pelsatro.communication

import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.tracing.AppTrace
import java.io.IOException
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.MessageException
import ru.drarilix.communication.Communication
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.communication.IDataExchangeActivity
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.pelsatro.documents.DocInfoFactory

class SendPhotoThread {
    companion object{
        @Throws(IOException::class, MessageException::class)
        fun sendPhotos(drarilixContext: DrariLixContext, de: DataExchange, aActivity: IDataExchangeActivity) {
            val params: DatabaseParams = drarilixContext.dbParams
            val context: Context = drarilixContext.context
            val photosDir: Uri = params.getPhotoDirUri(context)
            // Checked before connecting, so a missing card throws MessageException without opening
            // any connection.
            if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) throw MessageException(context, R.string.msgNoSdCard)
            de.startConnect(60, Communication.DataExchangeModeEnum.File)

            aActivity.AppendText(Globals.context.getString(R.string.labelTableSend) + " " + Globals.context.getString(R.string.goodPhotos) + "...")
            de.sendPhotos(AppTrace.appendPath(photosDir, "Товары"), "Good")
            aActivity.AppendText(Globals.context.getString(R.string.labelTableSend) + " " + Globals.context.getString(R.string.clientPhotos) + "...")
            de.sendPhotos(AppTrace.appendPath(photosDir, "Клиенты"), "Client")

            val docInfoList = DocInfoFactory().getAll(params)
            for (docInfo in docInfoList) {
                aActivity.AppendText(Globals.context.getString(R.string.labelTableSend) + " " + Globals.context.getString(R.string.photos) + " " + docInfo.Descr + "...")
                // Each document type's folder is named by its header table Id and sent with that
                // type's photoPrefix.
                de.sendPhotos(AppTrace.appendPath(photosDir, docInfo.HeaderTable.Id.toString()), docInfo.photoPrefix)
            }
        }
    }
}
