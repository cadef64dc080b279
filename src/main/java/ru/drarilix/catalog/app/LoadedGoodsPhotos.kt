package ru.drarilix.catalog.app

import androidx.tracing.AppTrace
import ru.drarilix.multiversion.documents.DrariLixContext

/**
 * The names of the goods' photo files already in the seller's photo folder (<photo dir>/ТоварыПросмотр),
 * the set PhotosLoadWorker compares with the database's photos; none while the folder is missing.
 */
fun getLoadedGoodsPhotos(context: DrariLixContext): List<String> {
    val dir = AppTrace.getDirDocumentFile(context.context, AppTrace.appendPath(context.dbParams.getPhotoDirUri(context.context), "ТоварыПросмотр"))
        ?: return emptyList()
    return dir.listFiles().filter { it.isFile }.mapNotNull { it.name }
}
