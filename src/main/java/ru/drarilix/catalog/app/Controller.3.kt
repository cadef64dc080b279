package ru.drarilix.catalog.app

import android.os.Parcelable

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.neverEqualPolicy

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

import ru.drarilix.catalog.communication.CatalogServer
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.documents.DrariLixContext

import java.util.Date

abstract class Controller {

    companion object {

        val parserJson = Json { allowStructuredMapKeys = true }

        data class FullLoadState(
            val progress: Float?,
            val msg: String?,
            val error: String?,
            val isRunning: Boolean
        )



        @Serializable
        class QrSettings(
            val idSeller: String,
        )

        /**
         * neverEqualPolicy makes readers recompose on every new cart value, even one equal to the
         * previous.
         */
        val LocalShoppingCart = compositionLocalOf(neverEqualPolicy()) { ShoppingCart(emptyArray()) }

        suspend fun sendOrder(
            contextDrariLix: DrariLixContext,
            stateMain: MainState,
            shoppingCart: ShoppingCart,
            comment: String,
            address: String,
        ): Result<Pair<MainState, ShoppingCart>> = withContext(Dispatchers.IO) {
            val context = contextDrariLix.context
            val (phone, dsa) = AppPreferences(false).getClientPhoneAndDsa()
            // Fails before the cart document is loaded, so nothing is saved without a phone.
            if (phone.isBlank()) {
                return@withContext Result.failure(MessageException(context.getString(R.string.no_phone_error)))
            }
            val dbModel = contextDrariLix.dbModel as ru.belrorex.database.DbModel
            val document = dbModel.loadShoppingCartOrder()
                ?: return@withContext Result.failure(MessageException(context.getString(R.string.empty_cart_error)))
            document.setComment(comment)
            // The comment must be stored before sending; a failed save aborts without contacting
            // the server.
            runCatching { document.Save(false) }.onFailure { return@withContext Result.failure(it) }

            var result = CatalogServer.sendOrder(contextDrariLix, phone, dsa, address, document)
            // On an update-required error the order is never retried; the caller gets the
            // catalog-load error, or a prices-changed message if the reload succeeded.
            if (result.exceptionOrNull() is CatalogServer.ErrorUpdateRequired) {
                // the catalog is outdated: reload it and report changed prices, the order stays unsent
                val loadResult = CatalogServer.fullLoadCatalog(contextDrariLix, null)
                result = Result.failure(
                    loadResult.exceptionOrNull() ?: MessageException(context.getString(R.string.prices_changed))
                )
            }
            // Every send failure is converted to a MessageException for display.
            result.exceptionOrNull()?.let {
                return@withContext Result.failure(toMessageException(context, it))
            }

            // the order is sent: clear the shopping cart
            saveShoppingCart(contextDrariLix, ShoppingCart(emptyArray()))
            // The main state is returned unchanged; only the cart is replaced by an empty one.
            Result.success(Pair(stateMain, ShoppingCart(emptyArray())))
        }

    } // companion

    // main state of the app
    @Parcelize
    data class MainState(
        val dbParams: DatabaseParams?,
        val dateLastLoad: Date,
        val counterUpdate: Int
    ) : Parcelable {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as MainState
            if (dbParams != other.dbParams) return false
            if (dateLastLoad != other.dateLastLoad) return false
            return counterUpdate == other.counterUpdate
        }

        /**
         * With null dbParams, date hash 5 and counter 2: (0·31+5)·31+2 = 157.
         */
        override fun hashCode(): Int {
            var result = dbParams?.hashCode() ?: 0
            result = 31 * result + dateLastLoad.hashCode()
            result = 31 * result + counterUpdate
            return result
        }
    }

} // class
