package ru.drarilix.catalog.app.catalog

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

/** The coroutine that tells in the snackbar why a good could not be put into the cart. */
class GroupItemsShoppingCartError(
    private val snackbarHostState: SnackbarHostState,
    private val exception: Throwable,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        showErrorSnackbar(exception, snackbarHostState)
    }
}
