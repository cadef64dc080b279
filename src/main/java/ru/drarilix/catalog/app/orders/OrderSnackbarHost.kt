/*
 * Wraps a SnackbarHostState in an invokable object that renders Material3's SnackbarHost, showing
 * whatever snackbars that state queues.
 */
package ru.drarilix.catalog.app.orders

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

class OrderSnackbarHost(
    private val snackbarHostState: SnackbarHostState,
    classId: Int,
) {
    // Every variant shows the same snackbar host
    @Composable
    operator fun invoke() {
        SnackbarHost(snackbarHostState)
    }
}
