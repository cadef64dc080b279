/*
 * Holds eleven numbered Compose UI bodies and a fallback behind one two-argument function. invoke
 * switches on classId, casts its first argument to the composer and its second to change flags,
 * then casts the four captured fields to whatever its branch needs. The secondary constructors
 * reorder their typed arguments into getAdapter, value, onChange and expandedDelegate and fix
 * classId, so a field means something different in each branch. A caller must pair each field with
 * the role its classId expects; a mismatch shows up only at invoke, as a ClassCastException. Every
 * branch skips its whole body through skipToGroupEnd when the masked flags equal 2 and the
 * composer is skipping.
 */
package ru.drarilix.common.ui

import android.content.Context
import androidx.activity.`BackEventCompat$$ExternalSyntheticOutline0` as SyntheticOutline
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.`CrossfadeKt$Crossfade$5$1$1$1`
import androidx.compose.animation.core.AnimatableKt
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.VectorConvertersKt
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.PaddingValuesImpl
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.AppBarKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.FloatingActionButtonKt
import androidx.compose.material3.MenuKt
import androidx.compose.material3.OutlinedTextFieldKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ThreadMap_jvmKt
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.layout.`LayoutKt$materializerOf$1`
import androidx.compose.ui.node.ComposeUiNode
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.DialogNavigator
import com.huawei.hms.locationSdk.b as SearchTopBarHost
import com.huawei.hms.opendevice.p as OrderTopBarHost
import kotlin.LazyKt__LazyJVMKt
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import okhttp3.`Handshake$Companion$handshake$1`
import okhttp3.`Handshake$peerCertificates$2`
import okhttp3.Request
import ru.drarilix.catalog.app.PhoneUiKt
import ru.drarilix.catalog.app.Router
import ru.drarilix.catalog.app.catalog.`ComposableSingletons$GroupItemsKt`
import ru.drarilix.catalog.app.catalog.GroupItems
import ru.drarilix.catalog.app.orders.`OrderKt$Items$1$1$2`
import ru.drarilix.catalog.app.orders.`OrderKt$Order$3$2$1`
import ru.drarilix.catalog.app.profile.`ComposableSingletons$AddProfileDialogKt`
import ru.drarilix.catalog.app.profile.`ComposableSingletons$MySellerItemKt`
import ru.drarilix.catalog.app.profile.MySellersDbState
import ru.drarilix.catalog.app.profile.ProfileKt
import ru.drarilix.catalog.huawei.R
import ru.drarilix.catalog.ui.controls.SearchSuggestionsState
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.pelsatro.app.`MenuDialog$1`
import ru.belrorex.database.DbModel

/**
 * Several composable lambda bodies merged into one class; [classId] selects which body [invoke] runs.
 */
@Suppress("UNCHECKED_CAST")
class `FieldKt$ComboboxField$5`(
    @JvmField val getAdapter: Any?,
    @JvmField val value: Any?,
    @JvmField val onChange: Any?,
    @JvmField val expandedDelegate: Any?,
    @JvmField val classId: Int,
) : Lambda<Unit>(2), Function2<Any?, Any?, Unit> {

    /**
     * Sends transition to getAdapter, targetState to value, animationSpec to onChange and content
     * to expandedDelegate under classId 1. The second and third arguments trade places here, which
     * matches the casts in branch 1.
     */
    constructor(
        transition: Transition<*>,
        animationSpec: FiniteAnimationSpec<*>,
        targetState: Any?,
        content: Function3<*, *, *, *>,
    ) : this(transition, targetState, animationSpec, content, 1)

    /**
     * Stores context in getAdapter, launcher in value, result in onChange and the text state in
     * expandedDelegate under classId 7, where branch 7 reads each of them back. The text state
     * comes first in this parameter list but goes last among the fields.
     */
    constructor(
        text: MutableState<*>,
        context: Context,
        launcher: ManagedActivityResultLauncher<*, *>,
        result: Ref.ObjectRef<*>,
    ) : this(context, launcher, result, text, 7)

    /**
     * Its third parameter is typed MutableState, so a call whose third argument is statically a
     * MutableState resolves here rather than to the all-Any primary constructor. The state then
     * moves to expandedDelegate and the fourth argument goes to onChange. Several branches read
     * expandedDelegate as a MutableState, so the constructor a caller lands on decides which field
     * holds the state. Keep argument order in step with the branch.
     */
    constructor(
        first: Any?,
        second: Any?,
        state: MutableState<*>,
        third: Any?,
        classId: Int,
    ) : this(first, second, third, state, classId)

    /**
     * Places action in getAdapter, builder in value, suggestions in onChange and the state in
     * expandedDelegate under classId 5, which are the slots branch 5 casts for its top bar.
     */
    constructor(
        builder: Request.Builder,
        suggestions: SearchSuggestionsState,
        state: MutableState<*>,
        action: Function0<*>,
    ) : this(action, builder, suggestions, state, 5)

    /**
     * Puts firstAction in getAdapter, the MySellersDbState in value, secondAction in onChange and
     * router in expandedDelegate under classId 8. Branch 8 reads them back in exactly that
     * arrangement.
     */
    constructor(
        state: MySellersDbState,
        firstAction: Function0<*>,
        secondAction: Function0<*>,
        router: Router,
    ) : this(firstAction, state, secondAction, router, 8)

    /**
     * Composes one branch per call. p1 must be a ComposerImpl and p2 a Number holding change
     * flags; otherwise the casts at the top of the chosen branch throw. Nothing is returned, and
     * all output goes into the composer.
     */
    override fun invoke(p1: Any?, p2: Any?) {
        // classId values 0 to 10 each have their own branch. Any other value, negative ones
        // included, reaches the else branch and builds a TopAppBar.
        when (classId) {
            0 -> {
                val componentExpr = p1 as ComposerImpl
                val flags = (p2 as Number).toInt()
                // Example: flags 6 give 6 and 11 = 2, so a skipping composer jumps to the group
                // end. Flags 0 give 0, so the body runs whether or not the composer is skipping.
                if ((flags and 11) != 2 || !componentExpr.skipping) {
                    val companion = Modifier
                    // The column scrolls vertically, so an option list taller than the space the
                    // parent gives stays reachable.
                    val scrolled = ImageKt.`verticalScroll$default`(
                        companion,
                        ImageKt.rememberScrollState(1, componentExpr),
                    )
                    // Each startReplaceableGroup in this body is closed by a matching end, so the
                    // group structure is the same on every composition.
                    componentExpr.startReplaceableGroup(-483455358)
                    val measurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, Alignment.Start, componentExpr)
                    componentExpr.startReplaceableGroup(-1323940314)
                    val compoundKeyHash = componentExpr.compoundKeyHash
                    val localMap = componentExpr.currentCompositionLocalScope()
                    val constructor = ComposeUiNode.Constructor
                    val materialized = LayoutKt.modifierMaterializerOf(scrolled)
                    // Emitting a layout node needs an Applier. Without one, the code calls
                    // Updater.invalidApplier and then throws NullPointerException, so this body
                    // cannot run outside a UI composition.
                    if (componentExpr.applier !is Applier<*>) {
                        Updater.invalidApplier()
                        throw NullPointerException()
                    }
                    componentExpr.startReusableNode()
                    // On first composition (inserting), a fresh node is created from
                    // ComposeUiNode.Constructor. On recomposition the existing node is reused, and
                    // the setters below update it in place.
                    if (componentExpr.inserting) {
                        componentExpr.createNode(constructor)
                    } else {
                        componentExpr.useNode()
                    }
                    Updater.set_impl(componentExpr, measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(componentExpr, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    val setKeyHash = ComposeUiNode.SetCompositeKeyHash
                    // This step runs only when the node is new or the remembered value differs
                    // from compoundKeyHash, so an unchanged node is not rewritten on each
                    // recomposition.
                    if (componentExpr.inserting || componentExpr.rememberedValue() != compoundKeyHash) {
                        SyntheticOutline.m(compoundKeyHash, componentExpr, compoundKeyHash, setKeyHash)
                    }
                    SyntheticOutline.m(0, materialized, SkippableUpdater(componentExpr), componentExpr, 2058660585)
                    // getAdapter is called on every composition of this body to fetch the options.
                    // Each Pair's first is compared with the current selection, and a null second
                    // picks the one-line layout. An empty array leaves an empty scrolling column.
                    val pairs = (getAdapter as Function0<*>).invoke() as Array<Pair<*, *>>
                    // size is captured once so the divider test further down can recognise the
                    // last row.
                    val size = pairs.size
                    componentExpr.startReplaceableGroup(-1074068907)
                    for (indexed in pairs.withIndex()) {
                        val pair = indexed.value
                        val second = pair.second
                        // value, onChange and expandedDelegate are cast inside the loop but are
                        // the same objects for every row.
                        val selected = value
                        val onSelect = onChange as Function1<*, *>
                        val expanded = expandedDelegate as MutableState<*>
                        // Rows with a null second use a single-line item and all others a two-line
                        // item. Each shape opens a group under its own key, so a row that switches
                        // shape between compositions is treated as a different group.
                        if (second == null) {
                            componentExpr.startReplaceableGroup(1203013072)
                            // The click handler receives the selection callback, the indexed entry
                            // and the expanded state. The trailing 0 here, and 1 in the two-line
                            // branch, are passed unchanged to its constructor.
                            val itemModifier = ImageKt.`clickable_XHw0xAI$default`(
                                companion,
                                `FieldKt$ComboboxField$5$1$1`(onSelect, indexed, expanded, 0),
                            )
                            // Selection uses ==, so an equal but distinct object still matches. If
                            // several pairs share the current first, each of them is shown as
                            // selected.
                            val isSelected = selected == pair.first
                            // The single-line item gets 8 above and below, while two-line items
                            // further down get 4. Its headline content is built from the same
                            // indexed entry.
                            ListItemKt.SingleLineListItem(
                                itemModifier,
                                null,
                                null,
                                true,
                                isSelected,
                                (PaddingValuesImpl(0.0f, 8.0f, 0.0f, 8.0f)),
                                ThreadMap_jvmKt.composableLambda(
                                    componentExpr,
                                    -239725305,
                                    `FieldKt$ComboboxField$5$1$2`(indexed, 0),
                                ),
                                componentExpr,
                                1772544,
                                6,
                            )
                            componentExpr.end(false)
                        } else {
                            componentExpr.startReplaceableGroup(1203013785)
                            val itemModifier = ImageKt.`clickable_XHw0xAI$default`(
                                companion,
                                `FieldKt$ComboboxField$5$1$1`(onSelect, indexed, expanded, 1),
                            )
                            val isSelected = selected == pair.first
                            // Two-line rows build separate overline and headline contents from the
                            // same indexed entry, told apart by the last argument, 1 or 2.
                            val overline = ThreadMap_jvmKt.composableLambda(
                                componentExpr,
                                -52524388,
                                `FieldKt$ComboboxField$5$1$2`(indexed, 1),
                            )
                            val headline = ThreadMap_jvmKt.composableLambda(
                                componentExpr,
                                2007398109,
                                `FieldKt$ComboboxField$5$1$2`(indexed, 2),
                            )
                            ListItemKt.TwoLineListItem_eKw1uXw(
                                itemModifier,
                                null,
                                true,
                                isSelected,
                                overline,
                                headline,
                                null,
                                (PaddingValuesImpl(0.0f, 4.0f, 0.0f, 4.0f)),
                                8,
                                componentExpr,
                                113467776,
                                66,
                            )
                            componentExpr.end(false)
                        }
                        componentExpr.startReplaceableGroup(1203014830)
                        // A divider follows every row except the last. With three options, indexes
                        // 0 and 1 get one and index 2 does not. The surrounding group opens even
                        // when no divider is drawn, so every row has the same group layout.
                        if (indexed.index < size - 1) {
                            CardKt.Divider_9IZ8Weo(null, 0.0f, 0L, componentExpr, 0, 7)
                        }
                        componentExpr.end(false)
                    }
                    SyntheticOutline.m(componentExpr, false, false, true, false)
                    componentExpr.end(false)
                } else {
                    // Taken when the flags allow skipping and the composer is skipping. The column
                    // and rows already composed stay as they are.
                    componentExpr.skipToGroupEnd()
                }
            }
            1 -> {
                val componentExpr = p1 as ComposerImpl
                val flags = (p2 as Number).toInt()
                if ((flags and 11) != 2 || !componentExpr.skipping) {
                    componentExpr.startReplaceableGroup(-1338768149)
                    val converter = VectorConvertersKt.FloatToVector
                    componentExpr.startReplaceableGroup(-142660079)
                    // getAdapter is the Transition being animated, and value is the state this
                    // child stands for. Comparing the transition's current and target states with
                    // it gives the start and end of a float that runs between 0 and 1.
                    val transition = getAdapter as Transition<Any?>
                    val currentState = transition.currentState
                    componentExpr.startReplaceableGroup(-438678252)
                    val targetValue = value
                    // Example: a transition going from A to B. For the child holding B,
                    // currentState A gives initial 0 and targetState B gives target 1. The child
                    // holding A gets 1 and 0, so the two move in opposite directions. Once
                    // settled, the matching child has 1 for both.
                    val initial = if (currentState == targetValue) {
                        1.0f
                    } else {
                        0.0f
                    }
                    componentExpr.end(false)
                    val targetState = transition.`targetState$delegate`.value
                    componentExpr.startReplaceableGroup(-438678252)
                    val target = if (targetState == targetValue) {
                        1.0f
                    } else {
                        0.0f
                    }
                    componentExpr.end(false)
                    transition.segment
                    componentExpr.startReplaceableGroup(438406499)
                    componentExpr.end(false)
                    // createTransitionAnimation ties the float to the transition, using onChange
                    // as the spec and FloatToVector as the converter, so its progress follows the
                    // transition.
                    val animationState = AnimatableKt.createTransitionAnimation(
                        transition,
                        initial,
                        target,
                        onChange as FiniteAnimationSpec<Float>,
                        converter,
                        componentExpr,
                    )
                    componentExpr.end(false)
                    componentExpr.end(false)
                    val companion = Modifier
                    componentExpr.startReplaceableGroup(317054099)
                    // The graphics-layer block is remembered per animationState. It is rebuilt
                    // only when that object changes or nothing is stored yet; otherwise
                    // graphicsLayer would get a new lambda on every recomposition.
                    val changed = componentExpr.changed(animationState)
                    var layerBlock = componentExpr.rememberedValue()
                    if (changed || layerBlock === Composer.Empty) {
                        layerBlock = `CrossfadeKt$Crossfade$5$1$1$1`(animationState, 0)
                        componentExpr.updateRememberedValue(layerBlock)
                    }
                    val layerBlockFn = layerBlock as Function1<*, *>
                    componentExpr.end(false)
                    val modifier = ColorKt.graphicsLayer(companion, layerBlockFn)
                    componentExpr.startReplaceableGroup(733328855)
                    // The content sits in a top-start Box that carries the layer modifier, so
                    // whatever the layer block applies covers the whole child.
                    val measurePolicy = BoxKt.rememberBoxMeasurePolicy(Alignment.TopStart, false, componentExpr)
                    componentExpr.startReplaceableGroup(-1323940314)
                    val compoundKeyHash = componentExpr.compoundKeyHash
                    val localMap = componentExpr.currentCompositionLocalScope()
                    val constructor = ComposeUiNode.Constructor
                    val materialized = LayoutKt.modifierMaterializerOf(modifier)
                    if (componentExpr.applier !is Applier<*>) {
                        Updater.invalidApplier()
                        throw NullPointerException()
                    }
                    componentExpr.startReusableNode()
                    if (componentExpr.inserting) {
                        componentExpr.createNode(constructor)
                    } else {
                        componentExpr.useNode()
                    }
                    Updater.set_impl(componentExpr, measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(componentExpr, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    val setKeyHash = ComposeUiNode.SetCompositeKeyHash
                    if (componentExpr.inserting || componentExpr.rememberedValue() != compoundKeyHash) {
                        SyntheticOutline.m(compoundKeyHash, componentExpr, compoundKeyHash, setKeyHash)
                    }
                    // Right after this, expandedDelegate is called as the box content with
                    // targetValue, the composer and 0. Each child therefore draws its own compared
                    // state, not the transition's current one.
                    SyntheticOutline.m(0, materialized, SkippableUpdater(componentExpr), componentExpr, 2058660585)
                    (expandedDelegate as Function3<Any?, Any?, Any?, Any?>).invoke(targetValue, componentExpr, 0)
                    SyntheticOutline.m(componentExpr, false, true, false, false)
                } else {
                    componentExpr.skipToGroupEnd()
                }
            }
            2 -> {
                val componentExpr = p1 as ComposerImpl
                val flags = (p2 as Number).toInt()
                // This branch masks with 3 rather than 11. Flags 6 give 6 and 3 = 2, so a skipping
                // composer skips; flags 1 give 1, so the body runs.
                if ((flags and 3) != 2 || !componentExpr.skipping) {
                    val companion = Modifier
                    // The box takes weight 1 with fill inside the RowScope held in getAdapter.
                    // value and onChange act only as presence flags: a non-null value adds
                    // DropdownMenuItemHorizontalPadding at the start, and a non-null onChange adds
                    // it at the end. Example: value set and onChange null gives start padding and
                    // an end padding of 0.
                    val modifier = OffsetKt.`padding_qDBjuR0$default`(
                        (getAdapter as RowScope).weight(companion, 1.0f, true),
                        if (value != null) MenuKt.DropdownMenuItemHorizontalPadding else 0f,
                        0.0f,
                        if (onChange != null) MenuKt.DropdownMenuItemHorizontalPadding else 0f,
                        0.0f,
                        10,
                    )
                    componentExpr.startReplaceableGroup(733328855)
                    val measurePolicy = BoxKt.rememberBoxMeasurePolicy(Alignment.TopStart, false, componentExpr)
                    componentExpr.startReplaceableGroup(-1323940314)
                    val compoundKeyHash = componentExpr.compoundKeyHash
                    val localMap = componentExpr.currentCompositionLocalScope()
                    val constructor = ComposeUiNode.Constructor
                    val materialized = LayoutKt.modifierMaterializerOf(modifier)
                    if (componentExpr.applier !is Applier<*>) {
                        Updater.invalidApplier()
                        throw NullPointerException()
                    }
                    componentExpr.startReusableNode()
                    if (componentExpr.inserting) {
                        componentExpr.createNode(constructor)
                    } else {
                        componentExpr.useNode()
                    }
                    Updater.set_impl(componentExpr, measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(componentExpr, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    val setKeyHash = ComposeUiNode.SetCompositeKeyHash
                    if (componentExpr.inserting || componentExpr.rememberedValue() != compoundKeyHash) {
                        SyntheticOutline.m(compoundKeyHash, componentExpr, compoundKeyHash, setKeyHash)
                    }
                    // Next, expandedDelegate is called as the box content with the composer and 0.
                    SyntheticOutline.m(0, materialized, SkippableUpdater(componentExpr), componentExpr, 2058660585)
                    (expandedDelegate as Function2<Any?, Any?, Any?>).invoke(componentExpr, 0)
                    // These four end calls close, in reverse order, what this branch opened for
                    // the box. Adding or removing a start above needs a matching change here.
                    componentExpr.end(false)
                    componentExpr.end(true)
                    componentExpr.end(false)
                    componentExpr.end(false)
                } else {
                    componentExpr.skipToGroupEnd()
                }
            }
            3 -> {
                val componentExpr = p1 as ComposerImpl
                val flags = (p2 as Number).toInt()
                if ((flags and 11) != 2 || !componentExpr.skipping) {
                    // Here getAdapter is the back-stack entry, onChange its DialogNavigator,
                    // expandedDelegate the dialog destination and value the SaveableStateHolder.
                    val navigator = onChange as DialogNavigator
                    val entry = getAdapter as NavBackStackEntry
                    // The DisposableEffect is keyed on entry, so when a different entry is passed,
                    // the previous effect is disposed and its setup runs again.
                    Updater.DisposableEffect(entry, `FieldKt$NumberField$2$1`(navigator, 9, entry), componentExpr)
                    val destination = expandedDelegate as DialogNavigator.Destination
                    val content = ThreadMap_jvmKt.composableLambda(
                        componentExpr,
                        -497631156,
                        `MenuDialog$1`(destination, 17, entry),
                    )
                    // LocalOwnersProvider receives the entry, the saveable state holder and the
                    // destination's content, wrapped with the entry as a composable lambda.
                    ProfileKt.LocalOwnersProvider(entry, value as SaveableStateHolder, content, componentExpr, 456)
                } else {
                    componentExpr.skipToGroupEnd()
                }
            }
            4 -> {
                val componentExpr = p1 as ComposerImpl
                val flags = (p2 as Number).toInt()
                if ((flags and 11) != 2 || !componentExpr.skipping) {
                    // onChange is read only for null-ness: any non-null value marks the item as in
                    // the cart, and null marks it as not.
                    val itemInCart = onChange != null
                    PhoneUiKt.`_access$ItemInfo`(
                        getAdapter as DrariLixContext,
                        value as DbModel.ItemInfo,
                        itemInCart,
                        expandedDelegate as MutableState<*>,
                        componentExpr,
                        3072,
                    )
                } else {
                    componentExpr.skipToGroupEnd()
                }
            }
            5 -> {
                val componentExpr = p1 as ComposerImpl
                val flags = (p2 as Number).toInt()
                if ((flags and 11) != 2 || !componentExpr.skipping) {
                    val state = expandedDelegate as MutableState<*>
                    // state.value is read twice, once for current and once for search. Reading it
                    // during composition subscribes this branch to the state, so a new
                    // GroupItems.State recomposes the top bar. A value of any other type makes the
                    // cast throw.
                    val current = (state.value as GroupItems.State).current
                    val search = (state.value as GroupItems.State).search
                    LazyKt__LazyJVMKt.`_access$TopBar`(
                        value as Request.Builder,
                        onChange as SearchSuggestionsState,
                        current,
                        search,
                        getAdapter as Function0<*>,
                        componentExpr,
                        64,
                    )
                } else {
                    componentExpr.skipToGroupEnd()
                }
            }
            6 -> {
                val componentExpr = p1 as ComposerImpl
                val flags = (p2 as Number).toInt()
                if ((flags and 11) != 2 || !componentExpr.skipping) {
                    // The button appears only while the Boolean State in getAdapter is true;
                    // otherwise the branch emits nothing. Reading the State here recomposes the
                    // branch each time it changes.
                    if ((getAdapter as State<*>).value as Boolean) {
                        // The container colour is the tertiaryContainer of the current
                        // LocalColorScheme, so it follows theme changes.
                        val containerColor =
                            (componentExpr.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).tertiaryContainer
                        val scope = value as CoroutineScope
                        val state = expandedDelegate as MutableState<*>
                        val scrollState = onChange as ScrollableState
                        // The click handler is built anew on each composition from the scope, the
                        // state and the scroll state. The 11 and false are passed unchanged to its
                        // constructor.
                        FloatingActionButtonKt.SmallFloatingActionButton_X_z6DiA(
                            `FieldKt$NumberField$7$1$2$1`(scope, state, scrollState, 11, false),
                            null,
                            null,
                            containerColor,
                            0L,
                            null,
                            null,
                            `ComposableSingletons$GroupItemsKt`.lambda_1,
                            componentExpr,
                            12582912,
                            118,
                        )
                    }
                } else {
                    componentExpr.skipToGroupEnd()
                }
            }
            7 -> {
                val componentExpr = p1 as ComposerImpl
                val flags = (p2 as Number).toInt()
                if ((flags and 11) != 2 || !componentExpr.skipping) {
                    // A column with 8 between children holds, in order, the prompt text, the text
                    // field and a centred row with one button.
                    val spacing = Arrangement.spacedBy_0680j_4(8.0f)
                    componentExpr.startReplaceableGroup(-483455358)
                    val companion = Modifier
                    val columnPolicy = ColumnKt.columnMeasurePolicy(spacing, Alignment.Start, componentExpr)
                    componentExpr.startReplaceableGroup(-1323940314)
                    val compoundKeyHash = componentExpr.compoundKeyHash
                    val localMap = componentExpr.currentCompositionLocalScope()
                    val constructor = ComposeUiNode.Constructor
                    val columnContent = LayoutKt.modifierMaterializerOf(companion)
                    // validApplier is computed once and reused when the row node is emitted
                    // further down, and so are constructor and the setter references.
                    val validApplier = componentExpr.applier is Applier<*>
                    if (!validApplier) {
                        Updater.invalidApplier()
                        throw NullPointerException()
                    }
                    componentExpr.startReusableNode()
                    if (componentExpr.inserting) {
                        componentExpr.createNode(constructor)
                    } else {
                        componentExpr.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
                    Updater.set_impl(componentExpr, columnPolicy, setMeasurePolicy)
                    val setLocals = ComposeUiNode.SetResolvedCompositionLocals
                    Updater.set_impl(componentExpr, localMap, setLocals)
                    val setKeyHash = ComposeUiNode.SetCompositeKeyHash
                    if (componentExpr.inserting || componentExpr.rememberedValue() != compoundKeyHash) {
                        SyntheticOutline.m(compoundKeyHash, componentExpr, compoundKeyHash, setKeyHash)
                    }
                    SyntheticOutline.m(0, columnContent, SkippableUpdater(componentExpr), componentExpr, 2058660585)
                    TextKt.Text__4IGK_g(
                        FragmentManager.FragmentIntentSenderContract.stringResource(
                            R.string.seller_config_prompt,
                            componentExpr,
                        ),
                        null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        componentExpr, 0, 0, 131070,
                    )
                    val fillWidth = SizeKt.FillWholeMaxWidth
                    val textState = expandedDelegate as MutableState<Any?>
                    // textState must hold a String, or this cast throws before the field is drawn.
                    val text = textState.value as String
                    componentExpr.startReplaceableGroup(1006838453)
                    // The value-change callback is remembered with no key. It is created once for
                    // this position and keeps the textState it captured at that time.
                    var onValueChange = componentExpr.rememberedValue()
                    if (onValueChange === Composer.Empty) {
                        onValueChange = `FieldKt$NumberField$3$1`(textState, 17)
                        componentExpr.updateRememberedValue(onValueChange)
                    }
                    val onValueChangeFn = onValueChange as Function1<*, *>
                    componentExpr.end(false)
                    val label = `ComposableSingletons$AddProfileDialogKt`.lambda_4
                    val context = getAdapter as Context
                    // The field shows the text, fills the width and uses the fixed label. Its
                    // trailing content is built from the context and the same textState.
                    OutlinedTextFieldKt.OutlinedTextField(
                        text, onValueChangeFn, fillWidth, false, false, null, label, null, null,
                        ThreadMap_jvmKt.composableLambda(componentExpr, 1193192254, `MenuDialog$1`(context, 23, textState)),
                        null, null, null, false, null, null, null, false, 0, 0, null, null, null,
                        componentExpr, 806879664, 0, 0, 8388024,
                    )
                    val center = Arrangement.Center
                    componentExpr.startReplaceableGroup(693286680)
                    // The row fills the width, centres its children horizontally and aligns them
                    // to the top.
                    val rowPolicy = RowKt.rowMeasurePolicy(center, Alignment.Top, componentExpr)
                    componentExpr.startReplaceableGroup(-1323940314)
                    val rowKeyHash = componentExpr.compoundKeyHash
                    val rowLocalMap = componentExpr.currentCompositionLocalScope()
                    val rowContent = LayoutKt.modifierMaterializerOf(fillWidth)
                    if (!validApplier) {
                        Updater.invalidApplier()
                        throw NullPointerException()
                    }
                    componentExpr.startReusableNode()
                    if (componentExpr.inserting) {
                        componentExpr.createNode(constructor)
                    } else {
                        componentExpr.useNode()
                    }
                    Updater.set_impl(componentExpr, rowPolicy, setMeasurePolicy)
                    Updater.set_impl(componentExpr, rowLocalMap, setLocals)
                    if (componentExpr.inserting || componentExpr.rememberedValue() != rowKeyHash) {
                        SyntheticOutline.m(rowKeyHash, componentExpr, rowKeyHash, setKeyHash)
                    }
                    // Unlike the column, this row calls its modifier materializer directly and
                    // then opens its group.
                    rowContent.invoke(SkippableUpdater(componentExpr), componentExpr, 0)
                    componentExpr.startReplaceableGroup(2058660585)
                    val launcher = value as ManagedActivityResultLauncher<*, *>
                    val result = onChange as Ref.ObjectRef<*>
                    // The click handler combines the context, the launcher and the ObjectRef from
                    // onChange. ObjectRef is Kotlin's mutable holder for a captured variable, so
                    // the handler and whoever created the ref see the same element.
                    CardKt.Button(
                        `FieldKt$NumberField$7$1$2$1`(context, launcher, result, 13),
                        null, false, null, null, null, null, null, null,
                        `ComposableSingletons$AddProfileDialogKt`.lambda_6,
                        componentExpr,
                        805306368,
                        510,
                    )
                    SyntheticOutline.m(componentExpr, false, true, false, false)
                    SyntheticOutline.m(componentExpr, false, true, false, false)
                } else {
                    componentExpr.skipToGroupEnd()
                }
            }
            8 -> {
                val componentExpr = p1 as ComposerImpl
                val flags = (p2 as Number).toInt()
                if ((flags and 11) != 2 || !componentExpr.skipping) {
                    val state = value as MySellersDbState
                    // While isFullLoadRunning is true, a single IconButton built from the state is
                    // shown. Otherwise a text button and two icon buttons appear. The two shapes
                    // sit in groups with different keys, so switching between them replaces the
                    // buttons.
                    if (state.isFullLoadRunning) {
                        componentExpr.startReplaceableGroup(1936376879)
                        CardKt.IconButton(
                            `Handshake$Companion$handshake$1`(27, state),
                            null,
                            false,
                            null,
                            null,
                            `ComposableSingletons$MySellerItemKt`.lambda_2,
                            componentExpr,
                            196608,
                            30,
                        )
                        componentExpr.end(false)
                    } else {
                        componentExpr.startReplaceableGroup(1936377296)
                        componentExpr.startReplaceableGroup(1936377356)
                        val firstAction = getAdapter as Function0<*>
                        // The wrapper around firstAction is remembered and rebuilt only when a
                        // different function instance arrives, since changedInstance compares
                        // identity. An unchanged action keeps the same click lambda across
                        // recompositions.
                        val firstChanged = componentExpr.changedInstance(firstAction)
                        var firstClick = componentExpr.rememberedValue()
                        // Composer.Empty is read once and shared by both remembered checks in this
                        // branch.
                        val empty = Composer.Empty
                        if (firstChanged || firstClick === empty) {
                            firstClick = `Handshake$peerCertificates$2`(firstAction, 17)
                            componentExpr.updateRememberedValue(firstClick)
                        }
                        val firstClickFn = firstClick as Function0<*>
                        componentExpr.end(false)
                        // The text button's label content is built from the state, so it is
                        // composed again along with it.
                        CardKt.TextButton(
                            firstClickFn,
                            null, false, null, null, null, null, null, null,
                            ThreadMap_jvmKt.composableLambda(
                                componentExpr,
                                -335912058,
                                `LayoutKt$materializerOf$1`(9, state),
                            ),
                            componentExpr,
                            805306368,
                            510,
                        )
                        componentExpr.startReplaceableGroup(1936377934)
                        val secondAction = onChange as Function0<*>
                        // Follows the same rule as the first action: a new secondAction instance
                        // rebuilds its wrapper, and the same instance reuses it.
                        val secondChanged = componentExpr.changedInstance(secondAction)
                        var secondClick = componentExpr.rememberedValue()
                        if (secondChanged || secondClick === empty) {
                            secondClick = `Handshake$peerCertificates$2`(secondAction, 18)
                            componentExpr.updateRememberedValue(secondClick)
                        }
                        val secondClickFn = secondClick as Function0<*>
                        componentExpr.end(false)
                        CardKt.IconButton(
                            secondClickFn,
                            null,
                            false,
                            null,
                            null,
                            `ComposableSingletons$MySellerItemKt`.lambda_3,
                            componentExpr,
                            196608,
                            30,
                        )
                        val router = expandedDelegate as Router
                        // The third button's handler is created on every composition from router
                        // and state, without remember.
                        CardKt.IconButton(
                            `OrderKt$Items$1$1$2`(router, 26, state),
                            null,
                            false,
                            null,
                            null,
                            `ComposableSingletons$MySellerItemKt`.lambda_4,
                            componentExpr,
                            196608,
                            30,
                        )
                        componentExpr.end(false)
                    }
                } else {
                    componentExpr.skipToGroupEnd()
                }
            }
            9 -> {
                val componentExpr = p1 as ComposerImpl
                val flags = (p2 as Number).toInt()
                if ((flags and 11) != 2 || !componentExpr.skipping) {
                    // The search top bar gets the builder from getAdapter, suggestions from value,
                    // the MutableState from expandedDelegate and the Router from onChange. A wrong
                    // type in any slot throws at these casts.
                    val suggestions = value as SearchSuggestionsState
                    val state = expandedDelegate as MutableState<*>
                    SearchTopBarHost.`_access$TopBar`(
                        getAdapter as Request.Builder,
                        suggestions,
                        state,
                        onChange as Router,
                        componentExpr,
                        4160,
                    )
                } else {
                    componentExpr.skipToGroupEnd()
                }
            }
            10 -> {
                val componentExpr = p1 as ComposerImpl
                val flags = (p2 as Number).toInt()
                if ((flags and 11) != 2 || !componentExpr.skipping) {
                    componentExpr.startReplaceableGroup(-491728475)
                    val context = value as DrariLixContext
                    val contextChanged = componentExpr.changed(context)
                    val firstState = expandedDelegate as MutableState<*>
                    // Using `or` rather than `||` evaluates every changed call, so all three keys
                    // are compared and stored on each pass. Short-circuiting would leave later
                    // keys unrecorded whenever an earlier one changed. Example: if only the
                    // context differs, invalid is true and the action is rebuilt with the new
                    // context and both states.
                    val stateChanged = contextChanged or componentExpr.changed(firstState)
                    val secondState = onChange as MutableState<*>
                    val invalid = stateChanged or componentExpr.changed(secondState)
                    var action = componentExpr.rememberedValue()
                    if (invalid || action === Composer.Empty) {
                        action = `OrderKt$Order$3$2$1`(context, firstState, secondState)
                        componentExpr.updateRememberedValue(action)
                    }
                    val actionFn = action as Function0<*>
                    componentExpr.end(false)
                    // The top bar gets the builder from getAdapter and the remembered action, so
                    // it sees a new action only after one of the three keys changed.
                    OrderTopBarHost.`_access$TopBar`(getAdapter as Request.Builder, actionFn, componentExpr, 0)
                } else {
                    componentExpr.skipToGroupEnd()
                }
            }
            else -> {
                val componentExpr = p1 as ComposerImpl
                val flags = (p2 as Number).toInt()
                if ((flags and 11) != 2 || !componentExpr.skipping) {
                    // Arguments follow TopAppBar's parameter order: getAdapter is the title, value
                    // the Modifier, onChange the navigation icon and expandedDelegate the actions.
                    // The remaining parameters are passed as null.
                    AppBarKt.TopAppBar(
                        getAdapter as Function2<*, *, *>,
                        value as Modifier,
                        onChange as Function2<*, *, *>,
                        expandedDelegate as Function3<*, *, *, *>,
                        null,
                        null,
                        null,
                        componentExpr,
                        0,
                        112,
                    )
                } else {
                    componentExpr.skipToGroupEnd()
                }
            }
        }
    }
}
