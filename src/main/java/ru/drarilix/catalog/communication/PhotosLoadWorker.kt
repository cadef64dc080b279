/*
 * Brings the phone's folder of goods photos in line with the photo list in one database. doWork
 * finds the database named by the "nameDb" input and opens it. It then calls loadPhotos on its own
 * single-thread dispatcher, which downloads photos that are missing and deletes ones the database
 * no longer lists. Progress and alerts go through a DataExchangeActivity, whose msg and error end
 * up in the worker's output data.
 */
package ru.drarilix.catalog.communication

import ru.drarilix.catalog.Utils.Companion.hostUrl
import android.content.Context
import android.net.Uri
import android.os.Environment

import androidx.tracing.AppTrace as Trace
import androidx.work.CoroutineWorker
import androidx.work.WorkInfo
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import java.util.Date
import java.util.concurrent.Executors

import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

import ru.drarilix.catalog.app.getLoadedGoodsPhotos
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.photo.downloadPhoto
import ru.belrorex.database.DbModel

class PhotosLoadWorker(val context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

    /**
     * Returns false if the worker is stopped or the photo folder can't be opened, and true once
     * both passes finish. Any exception raises the completion alert and is then rethrown to
     * doWork.
     */
    private fun loadPhotos(context: DrariLixContext, activity: DataExchangeActivity): Boolean {
    try {
        // проверим наличие карты SD
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED)
            throw MessageException(context.context, R.string.msgNoSdCard)
        activity.AppendText(
            Globals.context.getString(R.string.labelTableLoad) + " " +
                    Globals.context.getString(R.string.photos)
        )
        val dbModel: DbModel = context.dbModel as DbModel
        // Worked example: all = {a,b,c}, loaded = {b,d} gives download {a,c} and delete {d}. The
        // sets also drop any duplicate names.
        var allGoodsPhotos = dbModel.getAllGoodsPhotos().toSet()
        var loadedGoodsPhotos = getLoadedGoodsPhotos(context).toSet()
        val fotosToDownload = allGoodsPhotos.toMutableSet().apply { removeAll(loadedGoodsPhotos) }
        val fotosToDelete = loadedGoodsPhotos.toMutableSet().apply { removeAll(allGoodsPhotos) }
        val appContext = context.context
        val dbParams = context.dbParams
        if (fotosToDownload.isNotEmpty()) {
            // рабочий буфер для фоток
            val buffer = ByteArray(16 * 1024)
            // получаем папку с файлами
            var fileOrDir = dbParams.getPhotoDirUri(appContext)
            fileOrDir = Trace.appendPath(
                fileOrDir, "ТоварыПросмотр")
            val сatalogPhotoDir = Trace.getDirDocumentFile(appContext, fileOrDir)
            // With no folder, the method returns early, so the delete pass below is skipped too.
            сatalogPhotoDir ?: run {
                activity.AlertMessage(Globals.context.getString(R.string.msgLoadComplete))
                return false
            }
            fotosToDownload.forEachIndexed{index: Int, photoName: String ->
                if (stopReason != WorkInfo.STOP_REASON_NOT_STOPPED) {
                    activity.AlertMessage(Globals.context.getString(R.string.msgLoadComplete))
                    return false
                }
                // Progress shows at indexes 0, 10, 20, …; with 25 photos it shows three times,
                // each with the total 25.
                if ((index % 10) == 0)
                    activity.AppendText(
                        java.lang.String.format(
                            this.context.getString(R.string.load_photos_size),
                            index,
                            fotosToDownload.size
                        )
                    )
                // The path is hostUrl(...)/catalog/sellers/<dbParams.toString()>/photos; the same
                // toString value is what doWork matches against "nameDb".
                downloadPhoto(
                    context.context,
                    Uri.Builder().encodedPath(hostUrl("https://catalog.vendor.example")).appendPath("catalog")
                        .appendPath("sellers").appendPath(dbParams.toString()).appendPath("photos").build(),
                    photoName, сatalogPhotoDir, buffer
                )
            }
        }
        fotosToDelete.forEach{photoName: String ->
            if (stopReason != WorkInfo.STOP_REASON_NOT_STOPPED) {
                activity.AlertMessage(Globals.context.getString(R.string.msgLoadComplete))
                return false
            }
            var fileOrDir = dbParams.getPhotoDirUri(appContext)
            fileOrDir = Trace.appendPath(fileOrDir, "ТоварыПросмотр/$photoName")
            var documentFile = Trace.getSingleDocumentFile(appContext, fileOrDir)
            // A null result, meaning the file wasn't found, is skipped.
            documentFile?.let {it.delete()}
        }
        activity.AlertMessage(Globals.context.getString(R.string.msgLoadComplete))
        return true
        } catch (e:Throwable) {
        activity.AlertMessage(Globals.context.getString(R.string.msgLoadComplete))
        throw e
    }
    }

    override suspend fun doWork(): Result {
        // Gives up once runAttemptCount exceeds 3.
        if (runAttemptCount > 3) return Result.failure()
        val myExecutor = Executors.newFixedThreadPool(1)
        var myDispatcher = myExecutor.asCoroutineDispatcher()
        // use closes the dispatcher when the block ends, which shuts down the one-thread executor
        // made above.
        return myDispatcher.use { withContext(it) {
            val dbName = inputData.getString("nameDb")
            val listDatabaseParams = DatabaseParams.allDatabasePreferences
            // A null or unknown name matches no entry and returns failure.
            val dp = listDatabaseParams.find { dp -> dbName == dp.toString() }
            dp ?: return@withContext Result.failure()
            val activity = DataExchangeActivity(context, this@PhotosLoadWorker)
            try {
                dp.OpenDatabase()
                // This shadows the worker's context. The !! throws if OpenDatabase left Database
                // null, and the catch below handles it.
                val context = DrariLixContext(context, dp, dp.Database!!)
                // On false the last-load date is not updated.
                if (!loadPhotos(context, activity)) return@withContext Result.failure()
                dp.setLastLoadDate(Date())
            } catch (ex: Throwable) {
                Log.logError(ex)
                activity.AlertError(ex.message ?: ex.toString())
            }
            Result.success(
                workDataOf(
                    "msg" to activity.msg,
                    "error" to activity.error
                )
            )
        } }
    }
}
