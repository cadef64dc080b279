/*
 * Shows an error's message in a snackbar, or its string form when it has no message.
 */
package ru.drarilix.catalog.app.orders

import androidx.compose.material3.SnackbarHostState

suspend fun showErrorSnackbar(e: Throwable, snackbarHostState: SnackbarHostState) {
  val m = e.message
  snackbarHostState.showSnackbar(m ?: e.toString())
}
