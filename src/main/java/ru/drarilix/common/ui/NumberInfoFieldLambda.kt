/*
 * Stores the arguments of one composable call in six untyped fields and, when invoked with a
 * composer, calls that composable again with the same arguments. The numeric classId picks the
 * target in the when of invoke. Every branch casts the fields back to the types its target needs,
 * so the constructor used, the classId and the field contents must agree, or a cast throws
 * ClassCastException. In each branch either changed or default holds the call site's change flags,
 * which get their lowest bit set before being passed on, and the other int is forwarded as an
 * ordinary argument.
 */
package ru.drarilix.common.ui

import android.net.Uri
import androidx.compose.foundation.lazy.layout.LazyLayoutItemProvider
import androidx.compose.foundation.lazy.layout.LazyLayoutPinnedItemList
import androidx.compose.material3.BadgeKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.layout.SubcomposeLayoutState
import androidx.compose.ui.viewinterop.AndroidView_androidKt
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.PopupPositionProvider
import androidx.core.app.NavUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavArgumentKt
import androidx.tracing.AppTrace as Trace
import androidx.work.ConfigurationKt
import androidx.work.Operation
import androidx.work.WorkContinuation
import com.huawei.hms.push.b
import kotlin.TuplesKt
import kotlin.jvm.internal.Lambda
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.photo.AsyncImageKt

/**
 * Recomposition lambda shared by several composables; [classId] selects which one is re-invoked
 * with the captured arguments.
 */
class NumberInfoFieldLambda : Lambda<Unit>, Function2<Any?, Any?, Unit> {
    /**
     * Selects the branch of invoke: 0 to 13 each have their own target, and any other value,
     * including the 14 set by the String/Array constructor, falls into the else branch.
     */
    @JvmField
    val classId: Int

    /**
     * Despite the name, holds whatever the branch's first object argument is: a Modifier for many
     * targets, but a LazyLayoutItemProvider for 1, a Function0 for 6 and 9, a Lifecycle.Event for
     * 10, a DrariLixContext for 11 and 13 and an Array of Pair in the else branch.
     */
    @JvmField
    val modifier: Any?

    @JvmField
    val label: Any?

    @JvmField
    val changed: Int

    /**
     * Usually the content or callback lambda of the target, but a String in branch 0 and a Uri in
     * branches 12 and 13.
     */
    @JvmField
    val value: Any?

    @JvmField
    val default: Int

    /**
     * The only constructor that fixes classId to 1. The provider lands in modifier, and in that
     * branch default carries the change flags while changed is passed through as a plain Int
     * argument.
     */
    constructor(provider: LazyLayoutItemProvider?, label: Any?, changed: Int, value: Any?, default: Int) : super(2) {
        this.classId = 1
        this.modifier = provider
        this.label = label
        this.changed = changed
        this.value = value
        this.default = default
    }

    /**
     * The caller supplies classId. This overload and the next two fill the same six fields and
     * differ only in parameter order and static types, so the declared types at the call site
     * decide which one the compiler picks.
     */
    constructor(modifier: Any?, changed: Int, label: Any?, value: Function<*>?, default: Int, classId: Int) : super(2) {
        this.classId = classId
        this.modifier = modifier
        this.changed = changed
        this.label = label
        this.value = value
        this.default = default
    }

    /**
     * Takes modifier as Modifier?, matching branches such as 3, 4, 5, 7 and 8, where modifier is
     * cast to Modifier.
     */
    constructor(label: Any?, modifier: Modifier?, value: Function<*>?, changed: Int, default: Int, classId: Int) : super(2) {
        this.classId = classId
        this.label = label
        this.modifier = modifier
        this.value = value
        this.changed = changed
        this.default = default
    }

    /**
     * Fully untyped overload: nothing here checks that the objects match what the chosen classId's
     * branch will cast them to.
     */
    constructor(modifier: Any?, label: Any?, value: Any?, changed: Int, default: Int, classId: Int) : super(2) {
        this.classId = classId
        this.modifier = modifier
        this.label = label
        this.value = value
        this.changed = changed
        this.default = default
    }

    /**
     * Always classId 14, so invoke runs the else branch. There default is the flag word, and
     * changed is passed as an ordinary argument between the label and the pair array.
     */
    constructor(label: String?, changed: Int, modifier: Array<Pair<*, *>>?, value: Function1<*, *>?, default: Int) : super(2) {
        this.classId = 14
        this.label = label
        this.changed = changed
        this.modifier = modifier
        this.value = value
        this.default = default
    }

    /**
     * Always classId 12. Label, Uri and Modifier reach Hyperlink in that order, with changed as
     * the flag word and default as the trailing argument.
     */
    constructor(label: String?, value: Uri?, modifier: Modifier?, changed: Int, default: Int) : super(2) {
        this.classId = 12
        this.label = label
        this.value = value
        this.modifier = modifier
        this.changed = changed
        this.default = default
    }

    /**
     * Always classId 13. The DrariLixContext sits in modifier, and in that branch default supplies
     * the flags.
     */
    constructor(modifier: DrariLixContext?, value: Uri?, label: String?, changed: Int, default: Int) : super(2) {
        this.classId = 13
        this.modifier = modifier
        this.value = value
        this.label = label
        this.changed = changed
        this.default = default
    }

    /**
     * changedBits must be a Number, or the cast in every branch throws. The flags handed to each
     * target come from the stored fields, not from this parameter.
     */
    override fun invoke(composer: Any?, changedBits: Any?) {
        when (classId) {
            0 -> {
                val impl = composer as ComposerImpl
                (changedBits as Number).toInt()
                // Sets bit 0 of the stored flags: for changed = 6 (0b110) this gives 7 (0b111).
                // The result goes through Updater.updateChangedFlags before NumberInfoField
                // receives it, and default follows it unchanged.
                val const = changed or 0x1
                val changed1 = Updater.updateChangedFlags(const)
                val labelText = label as String
                val valueText = value as String
                FieldKt.NumberInfoField(
                    modifier as Modifier,
                    labelText,
                    valueText,
                    impl,
                    changed1,
                    default
                )
            }
            1 -> {
                val impl = composer as ComposerImpl
                (changedBits as Number).toInt()
                // Here the roles swap: default is the flag word, so default = 4 becomes 5, while
                // changed goes to SkippableItem as an ordinary Int argument after label.
                val const = default or 0x1
                val changed1 = Updater.updateChangedFlags(const)
                ConfigurationKt.`_access$SkippableItem_JVlU9Rs`(
                    modifier as LazyLayoutItemProvider,
                    label,
                    changed,
                    value,
                    impl,
                    changed1
                )
            }
            2 -> {
                val impl = composer as ComposerImpl
                (changedBits as Number).toInt()
                val const = default or 0x1
                val changed1 = Updater.updateChangedFlags(const)
                // modifier is passed uncast, so any object is accepted as the first argument.
                // label must be a LazyLayoutPinnedItemList and value a two-argument function.
                NavUtils.LazyLayoutPinnableItem(
                    modifier,
                    changed,
                    label as LazyLayoutPinnedItemList,
                    value as Function2<*, *, *>,
                    impl,
                    changed1
                )
            }
            3 -> {
                val impl = composer as ComposerImpl
                (changedBits as Number).toInt()
                val const = changed or 0x1
                val changed1 = Updater.updateChangedFlags(const)
                BadgeKt.BadgedBox(
                    label as Function3<*, *, *, *>,
                    modifier as Modifier,
                    value as Function3<*, *, *, *>,
                    impl,
                    changed1,
                    default
                )
            }
            4 -> {
                val impl = composer as ComposerImpl
                (changedBits as Number).toInt()
                val const = changed or 0x1
                val changed1 = Updater.updateChangedFlags(const)
                CardKt.FadeInFadeOutWithScale(
                    label as SnackbarHostState.SnackbarDataImpl,
                    modifier as Modifier,
                    value as Function3<*, *, *, *>,
                    impl,
                    changed1,
                    default
                )
            }
            5 -> {
                val impl = composer as ComposerImpl
                (changedBits as Number).toInt()
                val const = changed or 0x1
                val changed1 = Updater.updateChangedFlags(const)
                CardKt.SnackbarHost(
                    label as SnackbarHostState,
                    modifier as Modifier,
                    value as Function3<*, *, *, *>,
                    impl,
                    changed1,
                    default
                )
            }
            6 -> {
                val impl = composer as ComposerImpl
                (changedBits as Number).toInt()
                val const = changed or 0x1
                val changed1 = Updater.updateChangedFlags(const)
                // modifier must be a Function0 here, not a Modifier, and label a
                // PopupPositionProvider.
                WorkContinuation.ExposedDropdownMenuPopup(
                    modifier as Function0<*>,
                    label as PopupPositionProvider,
                    value as Function2<*, *, *>,
                    impl,
                    changed1,
                    default
                )
            }
            7 -> {
                val impl = composer as ComposerImpl
                (changedBits as Number).toInt()
                val const = changed or 0x1
                val changed1 = Updater.updateChangedFlags(const)
                LayoutKt.SubcomposeLayout(
                    label as SubcomposeLayoutState,
                    modifier as Modifier,
                    value as Function2<*, *, *>,
                    impl,
                    changed1,
                    default
                )
            }
            8 -> {
                val impl = composer as ComposerImpl
                (changedBits as Number).toInt()
                val const = changed or 0x1
                val changed1 = Updater.updateChangedFlags(const)
                AndroidView_androidKt.AndroidView(
                    label as Function1<*, *>,
                    modifier as Modifier,
                    value as Function1<*, *>,
                    impl,
                    changed1,
                    default
                )
            }
            9 -> {
                val impl = composer as ComposerImpl
                (changedBits as Number).toInt()
                val const = changed or 0x1
                val changed1 = Updater.updateChangedFlags(const)
                Operation.State.Dialog(
                    modifier as Function0<*>,
                    label as DialogProperties,
                    value as Function2<*, *, *>,
                    impl,
                    changed1,
                    default
                )
            }
            10 -> {
                val impl = composer as ComposerImpl
                (changedBits as Number).toInt()
                // This call site passes the flags without updateChangedFlags.
                val const = changed or 0x1
                // For changed = 0 the flag argument is 1. modifier must hold a Lifecycle.Event,
                // label the LifecycleOwner and value the Function0 to run.
                TuplesKt.LifecycleEventEffect(
                    modifier as Lifecycle.Event,
                    label as LifecycleOwner,
                    value as Function0<*>,
                    impl,
                    const,
                    default
                )
            }
            11 -> {
                val impl = composer as ComposerImpl
                (changedBits as Number).toInt()
                val const = default or 0x1
                val changed1 = Updater.updateChangedFlags(const)
                // The arguments go in a different order from the fields: modifier as a
                // DrariLixContext, then changed as a plain Int, then label and value as functions
                // of zero and one argument.
                NavArgumentKt.Orders(
                    modifier as DrariLixContext,
                    changed,
                    label as Function0<*>,
                    value as Function1<*, *>,
                    impl,
                    changed1
                )
            }
            12 -> {
                val impl = composer as ComposerImpl
                (changedBits as Number).toInt()
                val const = changed or 0x1
                val changed1 = Updater.updateChangedFlags(const)
                // Trace is the import alias for androidx.tracing.AppTrace, so this calls
                // AppTrace.Hyperlink.
                Trace.Hyperlink(
                    label as String,
                    value as Uri,
                    modifier as Modifier,
                    impl,
                    changed1,
                    default
                )
            }
            13 -> {
                val impl = composer as ComposerImpl
                (changedBits as Number).toInt()
                val const = default or 0x1
                val changed1 = Updater.updateChangedFlags(const)
                // The Uri comes before the String label, and changed is passed as a plain argument
                // ahead of the composer.
                AsyncImageKt.PhotoGallery(
                    modifier as DrariLixContext,
                    value as Uri,
                    label as String,
                    changed,
                    impl,
                    changed1
                )
            }
            else -> {
                // Reached for classId 14 and for any value outside 0 to 13. The casts expect the
                // layout built by the String/Array constructor, so any other field layout throws
                // at the first cast that does not fit.
                val impl = composer as ComposerImpl
                (changedBits as Number).toInt()
                val const = default or 0x1
                val changed1 = Updater.updateChangedFlags(const)
                b.`_access$PreferenceRow`(
                    label as String,
                    changed,
                    modifier as Array<Pair<*, *>>,
                    value as Function1<*, *>,
                    impl,
                    changed1
                )
            }
        }
    }
}
