package ru.drarilix.common.ui

import androidx.compose.foundation.interaction.MutableInteractionSourceImpl
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material3.AppBarKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.MenuItemColors
import androidx.compose.material3.TopAppBarColors
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.TextStyle
import kotlin.jvm.internal.Lambda
import okhttp3.`Request$Builder`

// Recompose lambda shared by several composables; classId selects the call that is repeated.
class `FieldKt$NumberField$10` : Lambda<Any?>, Function2<Any?, Any?, Any?> {
    /**
     * The DropdownMenuItem constructor sets 1 and the top app bar constructor sets 2. invoke
     * matches only 0 and 1, so 2, and any other value, runs SingleRowTopAppBar.
     */
    @JvmField val classId: Int
    @JvmField val `$modifier`: Modifier
    /**
     * Only NumberField (classId 0) uses the slot names as written. The other constructors reuse
     * the slots for different arguments, so each branch must cast each slot to the type its
     * constructor stored there.
     */
    @JvmField val `$label`: Any?
    @JvmField val `$value`: Any?
    @JvmField val `$lastValue`: Any?
    @JvmField val `$readOnly`: Boolean
    @JvmField val `$error`: Any?
    @JvmField val `$focusRequester`: Any?
    @JvmField val `$keyboardActions`: Any?
    @JvmField val `$onChange`: Any?
    @JvmField val `$$changed`: Int
    /**
     * Passed through unchanged on every replay; only the changed flags are recomputed.
     */
    @JvmField val `$$default`: Int

    /**
     * NumberField layout: value, lastValue and error are all Strings here, and all three are cast
     * back to String in branch 0.
     */
    constructor(
        `$modifier`: Modifier,
        `$label`: String,
        `$value`: String,
        `$lastValue`: String,
        `$readOnly`: Boolean,
        `$error`: String,
        `$focusRequester`: FocusRequester,
        `$keyboardActions`: KeyboardActions,
        `$onChange`: (String) -> Unit,
        `$$changed`: Int,
        `$$default`: Int
    ) : super(2) {
        classId = 0
        this.`$modifier` = `$modifier`
        this.`$label` = `$label`
        this.`$value` = `$value`
        this.`$lastValue` = `$lastValue`
        this.`$readOnly` = `$readOnly`
        this.`$error` = `$error`
        this.`$focusRequester` = `$focusRequester`
        this.`$keyboardActions` = `$keyboardActions`
        this.`$onChange` = `$onChange`
        this.`$$changed` = `$$changed`
        this.`$$default` = `$$default`
    }

    /**
     * Top app bar layout: title goes in `$label`, titleTextStyle in `$value`, centeredTitle in
     * `$readOnly`, navigationIcon in `$lastValue`, actions in `$error`, windowInsets in
     * `$focusRequester`, colors in `$keyboardActions` and scrollBehavior in `$onChange`.
     */
    constructor(
        `$modifier`: Modifier,
        `$title`: Function2<*, *, *>,
        `$titleTextStyle`: TextStyle,
        `$centeredTitle`: Boolean,
        `$navigationIcon`: Function2<*, *, *>,
        `$actions`: Function3<*, *, *, *>,
        `$windowInsets`: WindowInsets,
        `$colors`: TopAppBarColors,
        `$scrollBehavior`: `Request$Builder`,
        `$$changed`: Int,
        `$$default`: Int
    ) : super(2) {
        classId = 2
        this.`$modifier` = `$modifier`
        this.`$label` = `$title`
        this.`$value` = `$titleTextStyle`
        this.`$readOnly` = `$centeredTitle`
        this.`$lastValue` = `$navigationIcon`
        this.`$error` = `$actions`
        this.`$focusRequester` = `$windowInsets`
        this.`$keyboardActions` = `$colors`
        this.`$onChange` = `$scrollBehavior`
        this.`$$changed` = `$$changed`
        this.`$$default` = `$$default`
    }

    /**
     * DropdownMenuItem layout: text goes in `$label`, onClick in `$value`, leadingIcon in
     * `$lastValue`, trailingIcon in `$error`, enabled in `$readOnly`, colors in `$focusRequester`,
     * contentPadding in `$keyboardActions` and interactionSource in `$onChange`. Both icons may be
     * null.
     */
    constructor(
        `$text`: Function2<*, *, *>,
        `$onClick`: () -> Unit,
        `$modifier`: Modifier,
        `$leadingIcon`: Function2<*, *, *>?,
        `$trailingIcon`: Function2<*, *, *>?,
        `$enabled`: Boolean,
        `$colors`: MenuItemColors,
        `$contentPadding`: PaddingValues,
        `$interactionSource`: MutableInteractionSourceImpl,
        `$$changed`: Int,
        `$$default`: Int
    ) : super(2) {
        classId = 1
        this.`$label` = `$text`
        this.`$value` = `$onClick`
        this.`$modifier` = `$modifier`
        this.`$lastValue` = `$leadingIcon`
        this.`$error` = `$trailingIcon`
        this.`$readOnly` = `$enabled`
        this.`$focusRequester` = `$colors`
        this.`$keyboardActions` = `$contentPadding`
        this.`$onChange` = `$interactionSource`
        this.`$$changed` = `$$changed`
        this.`$$default` = `$$default`
    }

    /**
     * p1 is the composer. p2 must be a Number; it is read and then discarded, because the captured
     * `$$changed` is used instead.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (this.classId) {
            0 -> {
                val composerImpl = p1 as ComposerImpl
                (p2 as Number).toInt()
                // Bit 0 is set on the stored flags before updateChangedFlags, so the repeated call
                // counts as forced rather than skippable.
                val changedFlags = Updater.updateChangedFlags(`$$changed` or 1)
                val modifier = `$modifier`
                val label = `$label` as String
                val value = `$value` as String
                val lastValue = `$lastValue` as String
                val readOnly = `$readOnly`
                val error = `$error` as String
                val focusRequester = `$focusRequester` as FocusRequester
                val keyboardActions = `$keyboardActions` as KeyboardActions
                val onChange = `$onChange` as (String) -> Unit
                val composer = composerImpl
                val changed = changedFlags
                val default = `$$default`
                NumberField(
                    modifier,
                    label,
                    value,
                    lastValue,
                    readOnly,
                    error,
                    focusRequester,
                    keyboardActions,
                    onChange,
                    composer,
                    changed,
                    default
                );
                return Unit

            }
            1 -> {
                val composerImpl = p1 as ComposerImpl
                (p2 as Number).toInt()
                val changedFlags = Updater.updateChangedFlags(`$$changed` or 1)
                val text = `$label` as Function2<*, *, *>
                val onClick = `$value` as () -> Unit
                val modifier = `$modifier`
                // Nullable casts here and on the next line let absent icons pass through without
                // throwing.
                val leadingIcon = `$lastValue` as Function2<*, *, *>?
                val trailingIcon = `$error` as Function2<*, *, *>?
                val enabled = `$readOnly`
                val colors = `$focusRequester` as MenuItemColors
                val contentPadding = `$keyboardActions` as PaddingValues
                val interactionSource = `$onChange` as MutableInteractionSourceImpl
                val composer = composerImpl
                val changed = changedFlags
                val default = `$$default`
                CardKt.DropdownMenuItem(
                    text,
                    onClick,
                    modifier,
                    leadingIcon,
                    trailingIcon,
                    enabled,
                    colors,
                    contentPadding,
                    interactionSource,
                    composer,
                    changed,
                    default
                );
                return Unit

            }
            else -> {
                // Reached for classId 2, which the top app bar constructor sets, and for any value
                // not matched above.
                val composerImpl = p1 as ComposerImpl
                (p2 as Number).toInt()
                val changedFlags = Updater.updateChangedFlags(`$$changed` or 1)
                val modifier = `$modifier`
                val title = `$label` as Function2<*, *, *>
                val titleTextStyle = `$value` as TextStyle
                val centeredTitle = `$readOnly`
                val navigationIcon = `$lastValue` as Function2<*, *, *>
                val actions = `$error` as Function3<*, *, *, *>
                val windowInsets = `$focusRequester` as WindowInsets
                val colors = `$keyboardActions` as TopAppBarColors
                val scrollBehavior = `$onChange` as `Request$Builder`
                val composer = composerImpl
                val changed = changedFlags
                val default = `$$default`
                AppBarKt.SingleRowTopAppBar(
                    modifier,
                    title,
                    titleTextStyle,
                    centeredTitle,
                    navigationIcon,
                    actions,
                    windowInsets,
                    colors,
                    scrollBehavior,
                    composer,
                    changed,
                    default
                );
                return Unit

            }
        }
    }
}
