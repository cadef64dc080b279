package ru.drarilix.catalog.app.profile

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupLayout
import androidx.compose.ui.window.PopupProperties
import androidx.core.content.edit
import androidx.navigation.getAuto
import com.huawei.hms.push.r
import okhttp3.internal.ws.WebSocketProtocol
import ru.drarilix.catalog.app.Controller
import ru.drarilix.catalog.app.Router
import ru.drarilix.common.Log
import ru.drarilix.multiversion.Formatter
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
 *  Выбор продавца: подключает его базу данных как основную
 */
private class SellerAction(
    state: MutableState<Seller.State>,
    context: Context,
    stateMain: MutableState<Controller.MainState>,
    shoppingCartState: MutableState<ShoppingCart?>,
    private val router: Router
) : () -> Unit {

    /**
     * Kept untyped. invoke casts each one back to the type the constructor took, so these casts
     * always hold.
     */
    private val state: Any = state
    private val context: Any = context
    private val stateMain: Any = stateMain
    private val shoppingCartState: Any = shoppingCartState

    override fun invoke() {
        val state = this.state as MutableState<Seller.State>
        // Does nothing when no seller is chosen.
        state.value.sellerInfo?.let { newSellerInfo ->
            val stateMain = this.stateMain as MutableState<Controller.MainState>
            val context = this.context as Context
            val mainState = stateMain.value
            // An exception from the lookup, the preference writes, the server removal or the
            // database switch ends up in onFailure. A failed logo load does not; it is only
            // logged.
            runCatching {
                // найдем продавца в базе
                val allDbParams = DatabaseParams.allDatabasePreferences
                // A seller is matched when the database's string form equals the seller id. With
                // no match, a new database is registered under that id.
                val newDbParams = allDbParams.find { it.toString() == newSellerInfo.id }
                    ?: DatabaseParams.RegisterNewDatabase(newSellerInfo.id)

                // запишем данные продавца
                newDbParams.Preferences.edit { putString("NameSeller", newSellerInfo.name) }
                newDbParams.Preferences.edit { putString("Description", newSellerInfo.descr) }
                // Phones are stored as a set, so duplicate numbers collapse and their order is not
                // kept.
                newDbParams.Preferences.edit { putStringSet("Phones", newSellerInfo.getArrayPhones().toHashSet()) }
                // удалим все серверы
                newDbParams.getServers().forEach { newDbParams.deleteServer(it.descr) }

                // задать картинку
                val photoDir = newDbParams.getPhotoDirUri(context)
                // The logo is loaded before the database switch. If loading fails, the seller is
                // still connected, just without a logo file.
                val image = Controller.loadImage(newSellerInfo.image)
                image.onSuccess {
                    val path = photoDir.appendPath("logo.png")
                    Controller.saveImage(context, path, it)
                }.onFailure {
                    Log.logError(it)
                }

                // подключим его как основную базу данных
                Controller.setDatabase(context, newDbParams.toString(), mainState)
            }.onSuccess { data ->
                stateMain.value = data.first
                (shoppingCartState as MutableState<ShoppingCart?>).value = data.second

                // The update starts only after the new main state is published, and only when that
                // state carries database parameters.
                stateMain.value.dbParams?.let { Controller.startUpdateDatabase(it.toString()) }

                // возврат на два экрана назад
                router.navigateBack()
                router.navigateBack()

            }.onFailure {
                // Main state and cart stay as they were. SellerContent.Body shows this error and
                // clears it on dismiss.
                state.value = state.value.copy(error = it)
            }
        }
    }
}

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
 *  Печать фото, видимого первым в списке
 */
private class PhotoPrintAction(
    private val photos: Array<String>,
    private val listState: LazyListState,
    private val activity: PhotoActivity,
    private val jobName: String,
    private val errorState: MutableState<String>
) : () -> Unit {

    override fun invoke() {
        // An empty list or an index past the end prints nothing.
        val photo = photos.getOrNull(listState.firstVisibleItemIndex) ?: return
        val uri = Uri.parse(photo)
        runCatching {
            val printer = DocumentPrinter(activity, null)
            // The suffix of the whole URI string decides the path. PDFs go straight to printPdf;
            // anything else is wrapped as a single render job.
            if (uri.toString().endsWith(".pdf")) {
                printer.printPdf(uri, jobName)
            } else {
                // This must run before the renderer is built, because the renderer takes
                // printer.printDialog.
                printer.preparePrintDialog()
                val jobs = ArrayList<DocumentPrinter.PrintJob>(1)
                val job = DocumentPrinter.PrintJob()
                job.name = jobName
                job.renderer = PdfPrintRenderer(uri, printer.activity, printer.printDialog, 1)
                jobs.add(job)
                printer.print(jobs, null)
            }
        }.onFailure {
            // Exceptions without a message fall back to their toString.
            errorState.value = it.message ?: it.toString()
        }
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
        // When r.isUseFirmInRests(db) is false, null is passed instead of the firm.
        val restFirm = if (r.isUseFirmInRests(db)) firm else null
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
