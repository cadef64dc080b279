@file:JvmName("FieldKt")

package ru.drarilix.common.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.Popup

/**
 * Drop-down field: value is shown in an outlined field, getAdapter gives the choices as an
 * Array<Pair<value, description>> (read on every opening) and onChange gets the chosen value.
 * A read-only field does not open.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ComboboxField(
    modifier: Modifier = Modifier,
    label: String,
    value: Any?,
    getAdapter: () -> Any?,
    readOnly: Boolean = false,
    onChange: (Any?) -> Unit
) {
    val expanded = remember { mutableStateOf(false) }
    val interactionSource = remember { MutableInteractionSource() }
    LaunchedEffect(interactionSource) { collectComboboxInteractions(interactionSource, expanded) }
    val colors = OutlinedTextFieldDefaults.colors()
    val isOpen = expanded.value && !readOnly
    ExposedDropdownMenuBox(expanded = isOpen, onExpandedChange = { expanded.value = it && !readOnly }, modifier = modifier) {
        BasicTextField(
            value = (value ?: "").toString(),
            onValueChange = {},
            modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
            readOnly = true,
            singleLine = true,
            interactionSource = interactionSource,
            decorationBox = { ComboboxFieldDecoration(value ?: "", readOnly, interactionSource, colors, expanded, label)(it) }
        )
        ExposedDropdownMenu(expanded = isOpen, onDismissRequest = { expanded.value = false }) {
            ComboboxFieldItems(getAdapter, value, onChange, expanded)
        }
    }
}

/**
 * The choices of a ComboboxField: a pair without description is a one-line item, one with a
 * description shows the value above it; the item equal to value is marked, dividers go between
 * items.
 */
@Suppress("UNCHECKED_CAST")
@Composable
private fun ComboboxFieldItems(getAdapter: () -> Any?, value: Any?, onChange: (Any?) -> Unit, expanded: MutableState<Boolean>) {
    val pairs = getAdapter() as Array<Pair<Any?, Any?>>
    Column {
        for (item in pairs.withIndex()) {
            val isSelected = value == item.value.first
            if (item.value.second == null) {
                SingleLineListItem(
                    Modifier.clickable(onClick = ComboboxItemClick(onChange, item, expanded, 0)),
                    isSelectable = true,
                    isSelected = isSelected,
                    paddings = PaddingValues(0.dp, 8.dp, 0.dp, 8.dp),
                    content = { ComboboxItemText(item, 0)() }
                )
            } else {
                TwoLineListItem(
                    Modifier.clickable(onClick = ComboboxItemClick(onChange, item, expanded, 1)),
                    null, true, isSelected, { ComboboxItemText(item, 1)() }, { ComboboxItemText(item, 2)() }, null,
                    PaddingValues(0.dp, 4.dp, 0.dp, 4.dp), 8.dp
                )
            }
            if (item.index < pairs.size - 1) HorizontalDivider()
        }
    }
}

/**
 * Number field: the text is selected whole when the field gets focus, a tap offers lastValue in a
 * small menu, the calculator button opens the calculator on the current text, error is shown
 * below the field.
 */
@Composable
fun NumberField(
    modifier: Modifier = Modifier,
    label: String? = null,
    value: String,
    lastValue: String? = null,
    readOnly: Boolean = false,
    error: String? = null,
    focusRequester: FocusRequester = remember { FocusRequester() },
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    onChange: (String) -> Unit
) {
    val textRangeStart = remember { mutableIntStateOf(0) }
    val textRangeEnd = remember { mutableIntStateOf(0) }
    val isShowCalculator = remember { mutableStateOf(false) }
    val expanded = remember { mutableStateOf(false) }
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused = interactionSource.collectIsFocusedAsState()
    LaunchedEffect(isFocused.value) { selectAllOnFocus(textRangeStart, textRangeEnd, value, isFocused) }
    if (!readOnly && !lastValue.isNullOrEmpty()) LaunchedEffect(interactionSource) { collectComboboxInteractions(interactionSource, expanded) }
    val fieldValue = TextFieldValue(value, TextRange(textRangeStart.intValue.coerceIn(0, value.length), textRangeEnd.intValue.coerceIn(0, value.length)))
    val colors = OutlinedTextFieldDefaults.colors()
    Box(modifier) {
        BasicTextField(
            value = fieldValue,
            onValueChange = {
                textRangeStart.intValue = it.selection.start
                textRangeEnd.intValue = it.selection.end
                if (it.text != value) onChange(it.text)
            },
            modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
            readOnly = readOnly,
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            keyboardActions = keyboardActions,
            interactionSource = interactionSource,
            decorationBox = { NumberFieldDecoration(fieldValue, error, readOnly, interactionSource, colors, isShowCalculator, label)(it) }
        )
        if (expanded.value && !lastValue.isNullOrEmpty()) {
            Popup(onDismissRequest = { expanded.value = false }) {
                NumberFieldLastValueMenu(onChange, lastValue, expanded, 0).invoke()
            }
        }
    }
    if (isShowCalculator.value) {
        Dialog(onDismissRequest = { isShowCalculator.value = false }) {
            NumberFieldCalculatorDialog(value, onChange, textRangeStart, textRangeEnd, isShowCalculator, 0).invoke()
        }
    }
}
