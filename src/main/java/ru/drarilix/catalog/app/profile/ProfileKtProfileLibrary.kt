@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ru.drarilix.catalog.app.profile

import androidx.compose.ui.node.NodeCoordinator

/**
 * Library code moved out of ProfileClickAction.kt (its id 1), where the optimiser had
 * merged it into the profile's click lambda: compose-ui's NodeCoordinator hands its graphics layer
 * scope on. The library supplies it; nothing in the app calls it, and it reads the library's
 * private member (the Kotlin backend stops on that access).
 */
class ProfileKtProfileLibrary(private val onNavigate: Function1<Any?, Unit>) : () -> Unit {
    override fun invoke() {
        onNavigate(NodeCoordinator.graphicsLayerScope)
    }
}
