package ru.drarilix.catalog.app.orders

import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin

/**
 * Library code moved out of Order3.kt, where the optimiser had merged it into the app's lambda
 * class as variant 1: material3's DropdownMenu content column. The library supplies it; nothing in
 * the app calls it, and it is internal to the library.
 */
class Order3Library(
    private val transitionState: MutableTransitionState<Boolean>,
    private val transformOriginState: MutableState<TransformOrigin>,
    private val scrollState: ScrollState,
    private val modifier: Modifier,
    private val content: @Composable ColumnScope.() -> Unit,
) {
    @Composable
    operator fun invoke() {
        DropdownMenuContent(transitionState, transformOriginState, scrollState, modifier, content)
    }
}
