/*
 * Switches the app to a selected seller's database when invoked as a plain function. The seller's
 * data, phones and logo are written into matching or newly registered database parameters, the
 * database's servers are removed, and it becomes the main database. On success the main state and
 * cart are replaced and the user goes two screens back; any exception inside the block is stored
 * as the screen's error instead.
 */
package ru.drarilix.catalog.app.profile

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.core.content.edit
import ru.drarilix.catalog.app.Controller
import ru.drarilix.catalog.app.Router
import ru.drarilix.common.Log
import ru.drarilix.multiversion.database.DatabaseParams
import androidx.tracing.AppTrace
import ru.drarilix.catalog.app.Controller.ShoppingCart

/**
 *  Выбор продавца: подключает его базу данных как основную
 */
internal class SellerAction(
    state: MutableState<Seller.State>,
    context: Context,
    stateMain: MutableState<Controller.MainState>,
    shoppingCartState: MutableState<ShoppingCart?>,
    private val router: Router
) : () -> Unit {

    /**
     * The constructor states are kept as Any and cast back to their types inside invoke.
     */
    private val state: Any = state
    private val context: Any = context
    private val stateMain: Any = stateMain
    private val shoppingCartState: Any = shoppingCartState

    override fun invoke() {
        val state = this.state as MutableState<Seller.State>
        // With no seller info in the state the action does nothing.
        state.value.sellerInfo?.let { newSellerInfo ->
            val stateMain = this.stateMain as MutableState<Controller.MainState>
            val context = this.context as Context
            val mainState = stateMain.value
            runCatching {
                // найдем продавца в базе
                val allDbParams = DatabaseParams.allDatabasePreferences
                // Databases are matched by their string form against the seller id; with no match
                // a new database is registered under that id.
                val newDbParams = allDbParams.find { it.toString() == newSellerInfo.id }
                    ?: DatabaseParams.RegisterNewDatabase(newSellerInfo.id)

                // запишем данные продавца
                newDbParams.Preferences.edit { putString("NameSeller", newSellerInfo.name) }
                newDbParams.Preferences.edit { putString("Description", newSellerInfo.descr) }
                // Phones are stored as a set, so duplicate numbers collapse into one entry.
                newDbParams.Preferences.edit { putStringSet("Phones", newSellerInfo.getArrayPhones().toHashSet()) }
                // удалим все серверы
                newDbParams.servers.forEach { newDbParams.deleteServer(it.descr) }

                // задать картинку
                val photoDir = newDbParams.getPhotoDirUri(context)
                // A failed logo load is only logged and does not abort the switch.
                val image = Controller.loadImage(newSellerInfo.image)
                image.onSuccess {
                    val path = AppTrace.appendPath(photoDir, "logo.png")
                    Controller.saveImage(context, path, it)
                }.onFailure {
                    Log.logError(it)
                }

                // подключим его как основную базу данных
                Controller.setDatabase(context, newDbParams.toString(), mainState)
            }.onSuccess { data ->
                stateMain.value = data.first
                (shoppingCartState as MutableState<ShoppingCart?>).value = ShoppingCart(data.second.items)

                // A data refresh starts only when the new main state has database parameters.
                stateMain.value.dbParams?.let { Controller.startUpdateDatabase(it.toString()) }

                // возврат на два экрана назад
                router.navigateBack()
                router.navigateBack()

            }.onFailure {
                // On failure the navigation and cart stay unchanged.
                state.value = state.value.copy(error = it)
            }
        }
    }
}
