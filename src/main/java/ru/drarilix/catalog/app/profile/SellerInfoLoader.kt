/*
 * Fetches a seller's info by id on the IO dispatcher and writes the outcome into the shared screen
 * state: success sets sellerInfo, failure sets error.
 */
package ru.drarilix.catalog.app.profile

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.drarilix.catalog.app.Controller

class SellerInfoLoader(
    private val context: Context,
    private val id: String,
    private val state: MutableState<Seller.State>
) {
    suspend operator fun invoke() {
        withContext(Dispatchers.IO) {
            Controller.loadSellerInfo(context, id)
                .onSuccess { factInfo ->
                    state.value = state.value.copy(sellerInfo = factInfo)
                }
                .onFailure {
                    // Only error is passed to copy, so other fields keep their previous values.
                    state.value = state.value.copy(error = it)
                }
        }
    }
}
