/*
 * Shows a throwable as a snackbar, using its message or, if that is null, its toString.
 */
package ru.drarilix.catalog.app.catalog

import androidx.compose.material3.SnackbarHostState

internal suspend fun showErrorSnackbar(e: Throwable, snackbarHostState: SnackbarHostState)
{
    val errorMessage = e.message ?: e.toString()
    snackbarHostState.showSnackbar(errorMessage)
}
