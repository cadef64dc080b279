/*
 * Lays out the decoration around a text field: a leading search icon, the text slot with its
 * placeholder, and trailing microphone and clear buttons. invoke receives the field's own content
 * as innerTextField. The row writes its measured width into the suggestions state and reads that
 * state's isShown flag to square its bottom corners and draw an underline. The microphone button
 * asks for the record-audio permission through the given launcher. The clear button resets query,
 * launches a clear search on coroutineScope and then calls onClose.
 */
package ru.drarilix.catalog.ui.controls

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.DividerDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.drarilix.catalog.huawei.R

class SearchFieldInnerTextField(
    private val colorContainer: Color,
    private val stateSuggestions: SearchSuggestionsState,
    private val density: Density,
    private val colorContent: Color,
    private val query: MutableState<SearchResult>,
    private val placeholder: @Composable () -> Unit,
    private val isSpeechRecognitionAvailable: Boolean,
    private val showClearButton: Boolean,
    private val launcherRecordAudio: ManagedActivityResultLauncher<String, Boolean>,
    private val coroutineScope: CoroutineScope,
    private val onClose: () -> Unit,
) {
    @Composable
    operator fun invoke(innerTextField: @Composable () -> Unit) {
        // DividerDefaults.color is a composable getter, so it is read here during composition and
        // passed in, because the draw callback runs outside composition.
        val colorUnderline = DividerDefaults.color
        Row(
            modifier = Modifier
                .fillMaxSize()
                .onGloballyPositioned {
                    density.run {
                        // Written on every layout pass, converted from pixels with the given
                        // density; 1080px at density 3.0 stores 360.dp.
                        stateSuggestions.toState().width = it.size.width.toDp()
                    }
                }
                .drawBehind(SearchFieldDrawModifiers(colorUnderline, stateSuggestions))
                .background(
                    color = colorContainer,
                    shape =
                        if (stateSuggestions.saveable.value.isShown)
                            RoundedCornerShape(24.dp, 24.dp, 0.dp, 0.dp)
                        else
                            RoundedCornerShape(24.dp, 24.dp, 24.dp, 24.dp),
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Outlined.Search,
                contentDescription = stringResource(R.string.search),
                modifier = Modifier
                    .padding(12.dp),
                tint = colorContent,
            )

            // weight(1f) gives the text area all the width left after the search icon and the
            // trailing buttons.
            Box(
                modifier =
                    Modifier
                        .weight(1f),
            ) {
                // The placeholder is only shown while the query is empty
                if ((query.value.toString()).isEmpty()) {
                    // Placeholder content that reads LocalContentColor gets onSurfaceVariant,
                    // while its text style colour is set to colorContent inside
                    // SearchFieldComposables.
                    CompositionLocalProvider(
                        LocalContentColor provides MaterialTheme.colorScheme.onSurfaceVariant,
                    ) {
                        SearchFieldComposables(colorContent, placeholder)()
                    }
                }
                // Placed after the placeholder in the same Box, so the typed text draws on top of
                // it.
                innerTextField()
            }

            Row(
                modifier = Modifier
                    .padding(start = 6.dp, top = 6.dp, end = 12.dp, bottom = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                if (isSpeechRecognitionAvailable) {
                    IconButton(
                        modifier = Modifier
                            .size(24.dp, 24.dp),
                        onClick = {
                            launcherRecordAudio.launch(Manifest.permission.RECORD_AUDIO)
                        },
                    ) {
                        SearchFieldIcons(0, colorContent)()
                    }
                }

                if (showClearButton) {
                    IconButton(
                        modifier = Modifier
                            .size(24.dp, 24.dp),
                        onClick = {
                            query.value = SearchResult("")
                            coroutineScope.launch(block = SearchFieldClearAction(stateSuggestions))
                            onClose()
                        },
                    ) {
                        SearchFieldIcons(1, colorContent)()
                    }
                }
            }
        }
    }
}
