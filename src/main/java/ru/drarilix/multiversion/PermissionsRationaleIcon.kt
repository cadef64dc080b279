/*
 * Composable lambda that draws an info icon for the permissions rationale, tinted to the theme and
 * padded by 8 dp.
 */
package ru.drarilix.multiversion

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.dp

/**
 * Info icon tinted with the theme's onPrimary colour, padded inside a box.
 */
val PermissionsRationaleIcon: @Composable () -> Unit = {
    Box(
        modifier = Modifier.padding(8.dp),
        contentAlignment = Alignment.TopStart,
        propagateMinConstraints = false
    ) {
        // The empty content description gives accessibility services no label to read. The tint is
        // read from MaterialTheme at composition, so it follows the active color scheme.
        Image(
            imageVector = Icons.Filled.Info,
            contentDescription = "",
            colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onPrimary)
        )
    }
}
