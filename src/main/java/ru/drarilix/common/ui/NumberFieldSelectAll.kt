package ru.drarilix.common.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State

// Selects the whole text while the field is focused.
public suspend fun selectAllOnFocus(textRangeStart: MutableIntState, textRangeEnd: MutableIntState, localValue: String, isFocused: State<Boolean>) {

    var focused:Boolean = isFocused.value;
    // When not focused, the selection is left as it is. Example: "42" gives a range of 0 to 2;
    // empty text gives 0 to 0.
    if (focused) {
        textRangeStart.intValue = 0
        textRangeEnd.intValue = localValue.length
        return
    }
}
