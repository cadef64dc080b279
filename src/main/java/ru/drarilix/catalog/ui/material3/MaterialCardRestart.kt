/*
 * Holds every argument of one MaterialCard call so that the call can be made again by invoking the
 * instance. The fields are set once at construction, and invoke passes them back in the same
 * order. A null modifier, shape, colors or elevation is replaced from Modifier or CardDefaults,
 * while border is passed as given, null included.
 */
package ru.drarilix.catalog.ui.material3

import androidx.compose.foundation.BorderStroke
import androidx.compose.material3.CardColors
import androidx.compose.material3.CardElevation
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape

class MaterialCardRestart(
    @JvmField val modifier: Modifier?,
    @JvmField val headerIcon: (@Composable () -> Unit)?,
    @JvmField val headerTitle: String?,
    @JvmField val headerSubtitle: String?,
    @JvmField val headerAction: (@Composable () -> Unit)?,
    @JvmField val image: (@Composable () -> Unit)?,
    @JvmField val headlineTitle: String?,
    @JvmField val headlineSubtitle: String?,
    @JvmField val text: (@Composable () -> Unit)?,
    @JvmField val actions: (@Composable () -> Unit)?,
    @JvmField val shape: Shape?,
    @JvmField val colors: CardColors?,
    @JvmField val elevation: CardElevation?,
    @JvmField val border: BorderStroke?,
    @JvmField val changed: Int,
    @JvmField val changed1: Int,
    @JvmField val defaults: Int
) {

    /** Repeats the MaterialCard call with the captured arguments; a null one takes its default. */
    @Composable
    operator fun invoke() {
        // cardColors() and cardElevation() are composable calls, so these defaults are read from
        // the theme in effect at each invocation, not at construction.
        MaterialCard(
            modifier ?: Modifier,
            headerIcon,
            headerTitle,
            headerSubtitle,
            headerAction,
            image,
            headlineTitle,
            headlineSubtitle,
            text,
            actions,
            shape ?: CardDefaults.shape,
            colors ?: CardDefaults.cardColors(),
            elevation ?: CardDefaults.cardElevation(),
            border
        )
    }
}
