package ru.drarilix.catalog.app.profile

// Moved out of SellerAction.kt: actions of other screens (a popup, photo printing, storage rests) that the seller screen does not use.

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupLayout
import androidx.compose.ui.window.PopupProperties
import androidx.core.content.edit
import androidx.navigation.getAuto
import com.huawei.hms.push.AgentSettings
import okhttp3.internal.ws.WebSocketProtocol
import ru.drarilix.catalog.app.Controller
import ru.drarilix.catalog.app.Router
import ru.drarilix.common.Log
import ru.drarilix.common.Formatter
import ru.drarilix.multiversion.database.Countable
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.database.GoodRest
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.photo.PhotoActivity
import ru.drarilix.print.DocumentPrinter
import ru.drarilix.print.form_render.PdfPrintRenderer
import ru.pelsatro.documents.orderitem.OrderItemActivityCompose.Companion.Options

/**
 *  Обновление параметров всплывающего окна
 */
private class PopupUpdateAction(
    private val popupLayout: PopupLayout,
    private val onDismissRequest: () -> Unit,
    private val properties: PopupProperties,
    private val testTag: String,
    private val layoutDirection: LayoutDirection
) : () -> Unit {

    override fun invoke() {
        // Pushes the current callback, properties, tag and direction into the popup that is
        // already shown.
        popupLayout.updateParameters(onDismissRequest, properties, testTag, layoutDirection)
    }
}

/**
 *  Остатки товара по складам (первым идет автовыбор склада)
 */
private class StorageRestsAction(
    private val drarilixContext: DrariLixContext,
    private val good: Good,
    private val firm: Firm?,
    private val options: Options,
    private val goodUnit: GoodUnit
) : () -> Array<Pair<Storage, String>> {

    override fun invoke(): Array<Pair<Storage, String>> {
        val showRestAsUpSht = drarilixContext.dbParams.showRestAsUpSht()
        val dbModel = drarilixContext.getDbModel()
        val db = drarilixContext.db
        // When AgentSettings.isUseFirmInRests(db) is false, null is passed instead of the firm.
        val restFirm = if (AgentSettings.isUseFirmInRests(db)) firm else null
        val rests: Map<String, GoodRest> = dbModel.getRests(good, restFirm, options.idDoc)
        val dbParams = drarilixContext.dbParams

        val storageList = ArrayList<Storage>()
        val cursor = db.rawQuery("SELECT ID,DESCR FROM Storages", null)
        while (cursor.moveToNext()) {
            storageList.add(Storage(dbParams, db, cursor.getString(0), cursor.getString(1)))
        }
        cursor.close()
        // The auto-select entry is prepended, so it is always at index 0 of the result. Real
        // storages follow in the order the query returns them.
        val storages = arrayOf(getAuto(drarilixContext)) + storageList.toTypedArray()

        return storages.map { storage ->
            val rest: GoodRest = if (storage.isAutoselect())
                // The auto-select row combines the rests of every storage. Other rows look up
                // their own Id, and a storage missing from rests shows a count of 0.0.
                WebSocketProtocol.sum(rests.values)
            else
                rests[storage.Id] ?: Countable(0.0)
            Pair(
                storage,
                Formatter.formatGoodBaseCount(
                    drarilixContext.context, rest, good, goodUnit, true, true, showRestAsUpSht
                )
            )
        }.toTypedArray()
    }
}
