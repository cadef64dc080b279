/*
 * Chooses the trailing icon of the search field by an integer kind and tints it with colorContent.
 * Its description comes from string resources. The text field builds it with 0 inside the
 * microphone button and 1 inside the clear button, and calls it in place.
 */
package ru.drarilix.catalog.ui.controls

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import ru.drarilix.catalog.huawei.R

class SearchFieldIcons(
    // 0 shows the voice search icon, any other value the close icon
    private val iconKind: Int,
    private val colorContent: Color,
) {
    @Composable
    operator fun invoke() {
        when (iconKind) {
            0 -> {
                Icon(
                    imageVector = Icons.Outlined.Mic,
                    contentDescription = stringResource(R.string.voice_search),
                    tint = colorContent,
                )
            }
            else -> {
                // Negative and unknown kinds land here too.
                Icon(
                    imageVector = Icons.Outlined.Close,
                    contentDescription = stringResource(R.string.close_search),
                    tint = colorContent,
                )
            }
        }
    }
}
