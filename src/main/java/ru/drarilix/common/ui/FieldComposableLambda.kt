package ru.drarilix.common.ui

import androidx.compose.animation.CrossfadeKt
import androidx.compose.animation.EnterTransitionImpl
import androidx.compose.animation.ExitTransitionImpl
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.interaction.MutableInteractionSourceImpl
import androidx.compose.material3.CardKt
import androidx.compose.material3.CheckboxColors
import androidx.compose.material3.CheckboxKt
import androidx.compose.material3.`ExposedDropdownMenu_androidKt$ExposedDropdownMenuBox$scope$1$1`
import androidx.compose.material3.IconButtonColors
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.state.ToggleableState
import kotlin.jvm.internal.Lambda

// Recompose lambda shared by several composables; classId selects the call that is repeated.
class `FieldKt$ComboboxField$6` : Lambda<Any?>, Function2<Any?, Any?, Any?> {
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
    @JvmField val `$modifier`: Modifier
    @JvmField val `$label`: Any?
    @JvmField val `$value`: Any?
    @JvmField val `$getAdapter`: Any?
    @JvmField val `$readOnly`: Boolean
    @JvmField val `$onChange`: Any?
    @JvmField val `$$changed`: Int
    /**
     * Passed through unchanged on every replay; only the changed flags are recomputed.
     */
    @JvmField val `$$default`: Int

    constructor(
        `$modifier`: Modifier,
        `$label`: String,
        `$value`: Any?,
        `$getAdapter`: () -> Any?,
        `$readOnly`: Boolean,
        `$onChange`: (Any?) -> Unit,
        `$$changed`: Int,
        `$$default`: Int
    ) : super(2) {
        classId = 0
        this.`$modifier` = `$modifier`
        this.`$label` = `$label`
        this.`$value` = `$value`
        this.`$getAdapter` = `$getAdapter`
        this.`$readOnly` = `$readOnly`
        this.`$onChange` = `$onChange`
        this.`$$changed` = `$$changed`
        this.`$$default` = `$$default`
    }

    /**
     * AnimatedVisibility layout: visible goes in `$readOnly`, enter in `$value`, exit in
     * `$getAdapter` and content in `$onChange`.
     */
    constructor(
        `$visible`: Boolean,
        `$modifier`: Modifier,
        `$enter`: EnterTransitionImpl,
        `$exit`: ExitTransitionImpl,
        `$label`: String,
        `$content`: Function3<*, *, *, *>,
        `$$changed`: Int,
        `$$default`: Int
    ) : super(2) {
        classId = 1
        this.`$readOnly` = `$visible`
        this.`$modifier` = `$modifier`
        this.`$value` = `$enter`
        this.`$getAdapter` = `$exit`
        this.`$label` = `$label`
        this.`$onChange` = `$content`
        this.`$$changed` = `$$changed`
        this.`$$default` = `$$default`
    }

    /**
     * TriStateCheckbox layout: state goes in `$label`, onClick in `$getAdapter`, colors in
     * `$value` and interactionSource in `$onChange`. onClick may be null.
     */
    constructor(
        `$state`: ToggleableState,
        `$onClick`: (() -> Unit)?,
        `$modifier`: Modifier,
        `$enabled`: Boolean,
        `$colors`: CheckboxColors,
        `$interactionSource`: MutableInteractionSourceImpl,
        `$$changed`: Int,
        `$$default`: Int
    ) : super(2) {
        classId = 2
        this.`$label` = `$state`
        this.`$getAdapter` = `$onClick`
        this.`$modifier` = `$modifier`
        this.`$readOnly` = `$enabled`
        this.`$value` = `$colors`
        this.`$onChange` = `$interactionSource`
        this.`$$changed` = `$$changed`
        this.`$$default` = `$$default`
    }

    /**
     * ExposedDropdownMenu layout: the scope receiver goes in `$label`, expanded in `$readOnly`,
     * onDismissRequest in `$getAdapter`, scrollState in `$value` and content in `$onChange`.
     */
    constructor(
        `$scope`: `ExposedDropdownMenu_androidKt$ExposedDropdownMenuBox$scope$1$1`,
        `$expanded`: Boolean,
        `$onDismissRequest`: () -> Unit,
        `$modifier`: Modifier,
        `$scrollState`: ScrollState,
        `$content`: Function3<*, *, *, *>,
        `$$changed`: Int,
        `$$default`: Int
    ) : super(2) {
        classId = 3
        this.`$label` = `$scope`
        this.`$readOnly` = `$expanded`
        this.`$getAdapter` = `$onDismissRequest`
        this.`$modifier` = `$modifier`
        this.`$value` = `$scrollState`
        this.`$onChange` = `$content`
        this.`$$changed` = `$$changed`
        this.`$$default` = `$$default`
    }

    /**
     * IconButton layout: onClick goes in `$getAdapter`, enabled in `$readOnly`, colors in
     * `$label`, interactionSource in `$value` and content in `$onChange`.
     */
    constructor(
        `$onClick`: () -> Unit,
        `$modifier`: Modifier,
        `$enabled`: Boolean,
        `$colors`: IconButtonColors,
        `$interactionSource`: MutableInteractionSourceImpl,
        `$content`: Function2<*, *, *>,
        `$$changed`: Int,
        `$$default`: Int
    ) : super(2) {
        classId = 4
        this.`$getAdapter` = `$onClick`
        this.`$modifier` = `$modifier`
        this.`$readOnly` = `$enabled`
        this.`$label` = `$colors`
        this.`$value` = `$interactionSource`
        this.`$onChange` = `$content`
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
                val value = `$value`
                val getAdapter = `$getAdapter` as () -> Any?
                val readOnly = `$readOnly`
                val onChange = `$onChange` as (Any?) -> Unit
                val composer = composerImpl
                val changed = changedFlags
                val default = `$$default`
                ComboboxField(
                    modifier,
                    label,
                    value,
                    getAdapter,
                    readOnly,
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
                val visible = `$readOnly`
                val modifier = `$modifier`
                val enter = `$value` as EnterTransitionImpl
                val exit = `$getAdapter` as ExitTransitionImpl
                val label = `$label` as String?
                val content = `$onChange` as Function3<*, *, *, *>
                val composer = composerImpl
                val changed = changedFlags
                val default = `$$default`
                CrossfadeKt.AnimatedVisibility(
                    visible,
                    modifier,
                    enter,
                    exit,
                    label,
                    content,
                    composer,
                    changed,
                    default
                );
                return Unit

            }
            2 -> {
                val composerImpl = p1 as ComposerImpl
                (p2 as Number).toInt()
                val changedFlags = Updater.updateChangedFlags(`$$changed` or 1)
                val state = `$label` as ToggleableState
                // The nullable cast lets a null onClick reach TriStateCheckbox without throwing.
                val onClick = `$getAdapter` as (() -> Unit)?
                val modifier = `$modifier`
                val enabled = `$readOnly`
                val colors = `$value` as CheckboxColors
                val interactionSource = `$onChange` as MutableInteractionSourceImpl
                val composer = composerImpl
                val changed = changedFlags
                val default = `$$default`
                CheckboxKt.TriStateCheckbox(
                    state,
                    onClick,
                    modifier,
                    enabled,
                    colors,
                    interactionSource,
                    composer,
                    changed,
                    default
                );
                return Unit

            }
            3 -> {
                val composerImpl = p1 as ComposerImpl
                (p2 as Number).toInt()
                val changedFlags = Updater.updateChangedFlags(`$$changed` or 1)
                val expanded = `$readOnly`
                val onDismissRequest = `$getAdapter` as () -> Unit
                val modifier = `$modifier`
                val scrollState = `$value` as ScrollState
                val content = `$onChange` as Function3<*, *, *, *>
                val composer = composerImpl
                val changed = changedFlags
                // The scope held in `$label` is the receiver of ExposedDropdownMenu, so the
                // repeated call runs on the same scope instance.
                val default = `$$default`
                (`$label` as `ExposedDropdownMenu_androidKt$ExposedDropdownMenuBox$scope$1$1`).ExposedDropdownMenu(
                    expanded,
                    onDismissRequest,
                    modifier,
                    scrollState,
                    content,
                    composer,
                    changed,
                    default
                );
                return Unit

            }
            else -> {
                // Reached for classId 4 and for any value not matched above.
                val composerImpl = p1 as ComposerImpl
                (p2 as Number).toInt()
                val changedFlags = Updater.updateChangedFlags(`$$changed` or 1)
                val onClick = `$getAdapter` as () -> Unit
                val modifier = `$modifier`
                val enabled = `$readOnly`
                val colors = `$label` as IconButtonColors
                val interactionSource = `$value` as MutableInteractionSourceImpl
                val content = `$onChange` as Function2<*, *, *>
                val composer = composerImpl
                val changed = changedFlags
                val default = `$$default`
                CardKt.IconButton(
                    onClick,
                    modifier,
                    enabled,
                    colors,
                    interactionSource,
                    content,
                    composer,
                    changed,
                    default
                );
                return Unit

            }
        }
    }
}
