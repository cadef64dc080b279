@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ru.drarilix.catalog.app.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalSavedStateRegistryOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.BackStackEntryIdViewModel

// Library code moved out of ProfileKt.kt: navigation-compose's NavBackStackEntry.LocalOwnersProvider
// and its SaveableStateProvider (the library supplies them; nothing in the app calls them, and they
// use its internal BackStackEntryIdViewModel).

// Makes the entry the ViewModel store, lifecycle and saved state owner of the content
@Composable
fun NavBackStackEntry.LocalOwnersProvider(
    saveableStateHolder: SaveableStateHolder,
    content: @Composable () -> Unit
) {
    CompositionLocalProvider(
        LocalViewModelStoreOwner provides this,
        LocalLifecycleOwner provides this,
        LocalSavedStateRegistryOwner provides this
    ) {
        saveableStateHolder.SaveableStateProvider(content)
    }
}

// Saves the content state under the id kept by the entry's ViewModel
@Composable
private fun SaveableStateHolder.SaveableStateProvider(content: @Composable () -> Unit) {
    val viewModel = viewModel<BackStackEntryIdViewModel>()
    viewModel.saveableStateHolderRef = androidx.navigation.compose.internal.WeakReference(this)
    SaveableStateProvider(viewModel.id, content)
}

