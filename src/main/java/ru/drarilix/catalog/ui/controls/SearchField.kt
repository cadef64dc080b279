package ru.drarilix.catalog.ui.controls

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/** Where the suggestions list sits, as the search field measures it: a written value is kept in the saved state. */
class SuggestionsPlacement(private val state: SearchSuggestionsState) {
    var width: Dp
        get() = state.saveable.value.width.dp
        set(value) { state.saveable.value = state.saveable.value.copy(width = value.value.toInt()) }
}

fun SearchSuggestionsState.toState() = SuggestionsPlacement(this)

/**
 * The search field: typing asks the suggestions for the text, the keyboard's search chooses it, the mic
 * (after the record-audio permission) searches what was said, the clear button empties the field.
 */
@Composable
fun SearchField(
    modifier: Modifier,
    placeholder: @Composable () -> Unit,
    value: SearchResult,
    stateSuggestions: SearchSuggestionsState,
    colorContainer: Color,
    colorContent: Color,
    showClearButton: Boolean,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val query = remember(value) { mutableStateOf(value) }
    val speech = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val spoken = result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
        if (result.resultCode == Activity.RESULT_OK && spoken != null) {
            query.value = SearchResult(spoken)
            scope.launch(block = SearchFieldSpeechAction(spoken, stateSuggestions))
        }
    }
    val launcherRecordAudio = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) speech.launch(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM))
    }
    val decoration = SearchFieldInnerTextField(colorContainer, stateSuggestions, LocalDensity.current, colorContent, query,
        placeholder, SpeechRecognizer.isRecognitionAvailable(context), showClearButton, launcherRecordAudio, scope, onClose)
    BasicTextField(
        value = query.value.toString(),
        onValueChange = { text ->
            query.value = SearchResult(text)
            scope.launch(block = SearchFieldSearchAction(text, stateSuggestions))
        },
        modifier = modifier.height(48.dp),
        singleLine = true,
        textStyle = MaterialTheme.typography.bodyLarge.copy(color = colorContent),
        cursorBrush = SolidColor(colorContent),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { stateSuggestions.onSelected(query.value.toString()) }),
        decorationBox = { innerTextField -> decoration(innerTextField) },
    )
}
