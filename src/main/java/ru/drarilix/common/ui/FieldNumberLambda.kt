package ru.drarilix.common.ui

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MenuItemColors
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.TextStyle

// Recompose lambda shared by several composables; classId selects the call that is repeated.
@Suppress("UNCHECKED_CAST")
@OptIn(ExperimentalMaterial3Api::class)
class `FieldKt$NumberField$10` {
    /**
     * The DropdownMenuItem constructor sets 1 and the top app bar constructor sets 2. invoke
     * matches only 0 and 1, so 2, and any other value, runs the top app bar.
     */
    @JvmField val classId: Int
    @JvmField val modifier: Modifier
    /**
     * Only NumberField (classId 0) uses the slot names as written. The other constructors reuse
     * the slots for different arguments, so each branch must cast each slot to the type its
     * constructor stored there.
     */
    @JvmField val label: Any?
    @JvmField val value: Any?
    @JvmField val lastValue: Any?
    @JvmField val readOnly: Boolean
    @JvmField val error: Any?
    @JvmField val focusRequester: Any?
    @JvmField val keyboardActions: Any?
    @JvmField val onChange: Any?

    /**
     * NumberField layout: label, value, lastValue and error are Strings here (label, lastValue
     * and error may be null).
     */
    constructor(
        modifier: Modifier,
        label: String?,
        value: String,
        lastValue: String?,
        readOnly: Boolean,
        error: String?,
        focusRequester: FocusRequester,
        keyboardActions: KeyboardActions,
        onChange: (String) -> Unit
    ) {
        classId = 0
        this.modifier = modifier
        this.label = label
        this.value = value
        this.lastValue = lastValue
        this.readOnly = readOnly
        this.error = error
        this.focusRequester = focusRequester
        this.keyboardActions = keyboardActions
        this.onChange = onChange
    }

    /**
     * Top app bar layout: title goes in `label`, titleTextStyle in `value`, centeredTitle in
     * `readOnly`, navigationIcon in `lastValue`, actions in `error`, windowInsets in
     * `focusRequester`, colors in `keyboardActions` and scrollBehavior in `onChange`.
     */
    constructor(
        modifier: Modifier,
        title: @Composable () -> Unit,
        titleTextStyle: TextStyle,
        centeredTitle: Boolean,
        navigationIcon: @Composable () -> Unit,
        actions: @Composable RowScope.() -> Unit,
        windowInsets: WindowInsets,
        colors: TopAppBarColors,
        scrollBehavior: TopAppBarScrollBehavior?
    ) {
        classId = 2
        this.modifier = modifier
        this.label = title
        this.value = titleTextStyle
        this.readOnly = centeredTitle
        this.lastValue = navigationIcon
        this.error = actions
        this.focusRequester = windowInsets
        this.keyboardActions = colors
        this.onChange = scrollBehavior
    }

    /**
     * DropdownMenuItem layout: text goes in `label`, onClick in `value`, leadingIcon in
     * `lastValue`, trailingIcon in `error`, enabled in `readOnly`, colors in `focusRequester`,
     * contentPadding in `keyboardActions` and interactionSource in `onChange`. Both icons may be
     * null.
     */
    constructor(
        text: @Composable () -> Unit,
        onClick: () -> Unit,
        modifier: Modifier,
        leadingIcon: (@Composable () -> Unit)?,
        trailingIcon: (@Composable () -> Unit)?,
        enabled: Boolean,
        colors: MenuItemColors,
        contentPadding: PaddingValues,
        interactionSource: MutableInteractionSource
    ) {
        classId = 1
        this.label = text
        this.value = onClick
        this.modifier = modifier
        this.lastValue = leadingIcon
        this.error = trailingIcon
        this.readOnly = enabled
        this.focusRequester = colors
        this.keyboardActions = contentPadding
        this.onChange = interactionSource
    }

    @Composable
    fun invoke() {
        when (this.classId) {
            0 -> NumberField(
                modifier, label as String?, value as String, lastValue as String?, readOnly,
                error as String?, focusRequester as FocusRequester, keyboardActions as KeyboardActions,
                onChange as (String) -> Unit
            )
            // Nullable casts let absent icons pass through without throwing.
            1 -> DropdownMenuItem(
                label as @Composable () -> Unit, value as () -> Unit, modifier,
                lastValue as (@Composable () -> Unit)?, error as (@Composable () -> Unit)?, readOnly,
                focusRequester as MenuItemColors, keyboardActions as PaddingValues, onChange as MutableInteractionSource
            )
            // Reached for classId 2, which the top app bar constructor sets, and for any value
            // not matched above.
            else -> {
                val title = label as @Composable () -> Unit
                val styledTitle: @Composable () -> Unit = { ProvideTextStyle(value as TextStyle, title) }
                val navigationIcon = lastValue as @Composable () -> Unit
                val actions = error as @Composable RowScope.() -> Unit
                val windowInsets = focusRequester as WindowInsets
                val colors = keyboardActions as TopAppBarColors
                val scrollBehavior = onChange as TopAppBarScrollBehavior?
                if (readOnly)
                    CenterAlignedTopAppBar(styledTitle, modifier, navigationIcon, actions, windowInsets = windowInsets, colors = colors, scrollBehavior = scrollBehavior)
                else
                    TopAppBar(styledTitle, modifier, navigationIcon, actions, windowInsets = windowInsets, colors = colors, scrollBehavior = scrollBehavior)
            }
        }
    }
}
