package ru.drarilix.common.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.CheckboxColors
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonColors
import androidx.compose.material3.TriStateCheckbox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.state.ToggleableState

// Recompose lambda shared by several composables; classId selects the call that is repeated.
@Suppress("UNCHECKED_CAST")
@OptIn(ExperimentalMaterial3Api::class)
class `FieldKt$ComboboxField$6` {
    /**
     * Set only by the constructors and never changed, so one instance always repeats the same
     * composable call.
     */
    @JvmField val classId: Int
    /**
     * Only ComboboxField (classId 0) uses the slot names as written. The other constructors put
     * unrelated arguments into the same slots, so each branch of invoke must cast each slot to the
     * type its constructor stored there, or the cast throws.
     */
    @JvmField val modifier: Modifier
    @JvmField val label: Any?
    @JvmField val value: Any?
    @JvmField val getAdapter: Any?
    @JvmField val readOnly: Boolean
    @JvmField val onChange: Any?

    constructor(
        modifier: Modifier,
        label: String,
        value: Any?,
        getAdapter: () -> Any?,
        readOnly: Boolean,
        onChange: (Any?) -> Unit
    ) {
        classId = 0
        this.modifier = modifier
        this.label = label
        this.value = value
        this.getAdapter = getAdapter
        this.readOnly = readOnly
        this.onChange = onChange
    }

    /**
     * AnimatedVisibility layout: visible goes in `readOnly`, enter in `value`, exit in
     * `getAdapter` and content in `onChange`.
     */
    constructor(
        visible: Boolean,
        modifier: Modifier,
        enter: EnterTransition,
        exit: ExitTransition,
        label: String,
        content: @Composable AnimatedVisibilityScope.() -> Unit
    ) {
        classId = 1
        this.readOnly = visible
        this.modifier = modifier
        this.value = enter
        this.getAdapter = exit
        this.label = label
        this.onChange = content
    }

    /**
     * TriStateCheckbox layout: state goes in `label`, onClick in `getAdapter`, colors in
     * `value` and interactionSource in `onChange`. onClick may be null.
     */
    constructor(
        state: ToggleableState,
        onClick: (() -> Unit)?,
        modifier: Modifier,
        enabled: Boolean,
        colors: CheckboxColors,
        interactionSource: MutableInteractionSource
    ) {
        classId = 2
        this.label = state
        this.getAdapter = onClick
        this.modifier = modifier
        this.readOnly = enabled
        this.value = colors
        this.onChange = interactionSource
    }

    /**
     * ExposedDropdownMenu layout: the scope receiver goes in `label`, expanded in `readOnly`,
     * onDismissRequest in `getAdapter`, scrollState in `value` and content in `onChange`.
     */
    constructor(
        scope: ExposedDropdownMenuBoxScope,
        expanded: Boolean,
        onDismissRequest: () -> Unit,
        modifier: Modifier,
        scrollState: ScrollState,
        content: @Composable ColumnScope.() -> Unit
    ) {
        classId = 3
        this.label = scope
        this.readOnly = expanded
        this.getAdapter = onDismissRequest
        this.modifier = modifier
        this.value = scrollState
        this.onChange = content
    }

    /**
     * IconButton layout: onClick goes in `getAdapter`, enabled in `readOnly`, colors in
     * `label`, interactionSource in `value` and content in `onChange`.
     */
    constructor(
        onClick: () -> Unit,
        modifier: Modifier,
        enabled: Boolean,
        colors: IconButtonColors,
        interactionSource: MutableInteractionSource,
        content: @Composable () -> Unit
    ) {
        classId = 4
        this.getAdapter = onClick
        this.modifier = modifier
        this.readOnly = enabled
        this.label = colors
        this.value = interactionSource
        this.onChange = content
    }

    @Composable
    fun invoke() {
        when (this.classId) {
            0 -> ComboboxField(
                modifier, label as String, value, getAdapter as () -> Any?, readOnly, onChange as (Any?) -> Unit
            )
            1 -> AnimatedVisibility(
                readOnly, modifier, value as EnterTransition, getAdapter as ExitTransition, label as String,
                onChange as @Composable AnimatedVisibilityScope.() -> Unit
            )
            // The nullable cast lets a null onClick reach TriStateCheckbox without throwing.
            2 -> TriStateCheckbox(
                label as ToggleableState, getAdapter as (() -> Unit)?, modifier, readOnly,
                value as CheckboxColors, onChange as MutableInteractionSource
            )
            // The scope held in `label` is the receiver of ExposedDropdownMenu, so the repeated
            // call runs on the same scope instance.
            3 -> with(label as ExposedDropdownMenuBoxScope) {
                ExposedDropdownMenu(
                    expanded = readOnly, onDismissRequest = getAdapter as () -> Unit, modifier = modifier,
                    scrollState = value as ScrollState, content = onChange as @Composable ColumnScope.() -> Unit
                )
            }
            // Reached for classId 4 and for any value not matched above.
            else -> IconButton(
                getAdapter as () -> Unit, modifier, readOnly, label as IconButtonColors,
                value as MutableInteractionSource, onChange as @Composable () -> Unit
            )
        }
    }
}
