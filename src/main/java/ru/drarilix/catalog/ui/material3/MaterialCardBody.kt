package ru.drarilix.catalog.ui.material3

import androidx.activity.`BackEventCompat$$ExternalSyntheticOutline0`
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.`Modifier$_CC`
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.node.ComposeUiNode
import kotlin.jvm.internal.Lambda

/**
 * Card content, run in a ColumnScope. Every slot is nullable, and a null slot adds nothing of its
 * own. The exception is the header: once any header field is set, its icon and action boxes are
 * laid out whether or not their own slots are null.
 */
class `MaterialCardKt$MaterialCard$1`(
    @JvmField val `$headerIcon`: ((Composer, Int) -> Unit)?,
    @JvmField val `$headerTitle`: String?,
    @JvmField val `$headerSubtitle`: String?,
    @JvmField val `$headerAction`: ((Composer, Int) -> Unit)?,
    @JvmField val `$image`: ((Composer, Int) -> Unit)?,
    @JvmField val `$headlineTitle`: String?,
    @JvmField val `$headlineSubtitle`: String?,
    @JvmField val `$text`: ((Composer, Int) -> Unit)?,
    @JvmField val `$actions`: ((Composer, Int) -> Unit)?
) : Lambda<Unit>(3), Function3<ColumnScope, Composer, Int, Unit> {

    /**
     * Emits one full-width column holding, in order, the header row, the image and the padded
     * content column. Groups and nodes must open and close in the same order on every pass, or the
     * slot table and the node tree fall out of step.
     */
    override fun invoke(columnScope: ColumnScope, composer: Composer, changed: Int) {
        val impl = composer as ComposerImpl
        // The mask 0x51 keeps bits 0, 4 and 6. Skipping is allowed only when those bits equal
        // exactly 0x10 and the composer is skipping. For example, changed 0x11 has bit 0 set, so
        // it always recomposes.
        if ((changed and 0x51) == 16 && impl.skipping) {
            impl.skipToGroupEnd()
        } else {
            val modifierCompanion = Modifier.Companion
            // The same full-width modifier is shared by the outer column, the content column and
            // the actions row.
            val fillMaxWidth = SizeKt.FillWholeMaxWidth
            impl.startReplaceableGroup(-483455358)
            val top = Arrangement.Top
            val start = Alignment.Start
            val columnPolicy = ColumnKt.columnMeasurePolicy(top, start, impl)
            impl.startReplaceableGroup(-1323940314)
            val columnKeyHash = impl.compoundKeyHash
            val columnLocals = impl.currentCompositionLocalScope()
            val constructor = ComposeUiNode.Constructor
            val columnContent = LayoutKt.modifierMaterializerOf(fillMaxWidth)
            val applier = impl.applier
            if (applier !is Applier<*>) {
                Updater.invalidApplier()
                throw NullPointerException()
            }
            impl.startReusableNode()
            // A node is created only while inserting. On recomposition the node already at this
            // position is reused, so the order of emitted nodes must not depend on anything but
            // the slot values checked below.
            if (impl.inserting) {
                impl.createNode(constructor)
            } else {
                impl.useNode()
            }
            val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
            Updater.set_impl(impl, columnPolicy, setMeasurePolicy)
            val setCompositionLocals = ComposeUiNode.SetResolvedCompositionLocals
            Updater.set_impl(impl, columnLocals, setCompositionLocals)
            val setKeyHash = ComposeUiNode.SetCompositeKeyHash
            // The key hash is written on insertion, or when it differs from the remembered value.
            // This avoids setting it again on every recomposition.
            if (impl.inserting || impl.rememberedValue() != columnKeyHash) {
                `BackEventCompat$$ExternalSyntheticOutline0`.m(columnKeyHash, impl, columnKeyHash, setKeyHash)
            }
            `BackEventCompat$$ExternalSyntheticOutline0`.m(0, columnContent, SkippableUpdater(impl), impl, 2058660585)

            // Header row: optional icon, title/subtitle column and trailing action
            impl.startReplaceableGroup(-1472021356)
            val headerIcon = `$headerIcon`
            val headerTitle = `$headerTitle`
            val headerSubtitle = `$headerSubtitle`
            val headerAction = `$headerAction`
            // With all four header fields null, no header row exists and the image or content
            // starts at the top edge.
            if (headerIcon != null || headerTitle != null || headerSubtitle != null || headerAction != null) {
                val padding16 = 16f
                val padding12 = 12f
                val padding4 = 4f
                // The padding is start 16, top 12, end 4, bottom 12. On a 360-wide card the
                // leading row gets 360 - 16 - 4 - 48 = 292 of width, once the 48-wide action box
                // is taken out.
                val headerModifier = OffsetKt.padding_qDBjuR0(modifierCompanion, padding16, padding12, padding4, padding12)
                val centerVertically = Alignment.CenterVertically
                impl.startReplaceableGroup(693286680)
                val headerRowPolicy = RowKt.rowMeasurePolicy(Arrangement.Start, centerVertically, impl)
                impl.startReplaceableGroup(-1323940314)
                val headerRowKeyHash = impl.compoundKeyHash
                val headerRowLocals = impl.currentCompositionLocalScope()
                val headerRowContent = LayoutKt.modifierMaterializerOf(headerModifier)
                if (applier !is Applier<*>) {
                    Updater.invalidApplier()
                    throw NullPointerException()
                }
                impl.startReusableNode()
                if (impl.inserting) {
                    impl.createNode(constructor)
                } else {
                    impl.useNode()
                }
                Updater.set_impl(impl, headerRowPolicy, setMeasurePolicy)
                Updater.set_impl(impl, headerRowLocals, setCompositionLocals)
                if (impl.inserting || impl.rememberedValue() != headerRowKeyHash) {
                    `BackEventCompat$$ExternalSyntheticOutline0`.m(headerRowKeyHash, impl, headerRowKeyHash, setKeyHash)
                }
                `BackEventCompat$$ExternalSyntheticOutline0`.m(0, headerRowContent, SkippableUpdater(impl), impl, 2058660585)
                // A weight of zero or less throws IllegalArgumentException. Weight 1 gives the
                // leading row all the width the action box leaves.
                if (!(1.0f > 0.0)) {
                    val message = "invalid weight " + 1.0f + "; must be greater than zero"
                    throw IllegalArgumentException(message.toString())
                }
                // Fill true makes the leading row take its whole share, not just what its content
                // needs. That keeps the action box pinned to the end.
                val weightModifier = LayoutWeightElement(1.0f.coerceAtMost(Float.MAX_VALUE), true)
                // A 16 gap separates the icon box from the title column. With the 40-wide icon,
                // titles start 16 + 40 + 16 = 72 from the card's start edge.
                val leadingSpacing = Arrangement.spacedBy_0680j_4(padding16)
                impl.startReplaceableGroup(693286680)
                val leadingRowPolicy = RowKt.rowMeasurePolicy(leadingSpacing, centerVertically, impl)
                impl.startReplaceableGroup(-1323940314)
                val leadingRowKeyHash = impl.compoundKeyHash
                val leadingRowLocals = impl.currentCompositionLocalScope()
                val leadingRowContent = LayoutKt.modifierMaterializerOf(weightModifier)
                if (applier !is Applier<*>) {
                    Updater.invalidApplier()
                    throw NullPointerException()
                }
                impl.startReusableNode()
                if (impl.inserting) {
                    impl.createNode(constructor)
                } else {
                    impl.useNode()
                }
                Updater.set_impl(impl, leadingRowPolicy, setMeasurePolicy)
                Updater.set_impl(impl, leadingRowLocals, setCompositionLocals)
                if (impl.inserting || impl.rememberedValue() != leadingRowKeyHash) {
                    `BackEventCompat$$ExternalSyntheticOutline0`.m(leadingRowKeyHash, impl, leadingRowKeyHash, setKeyHash)
                }
                `BackEventCompat$$ExternalSyntheticOutline0`.m(0, leadingRowContent, SkippableUpdater(impl), impl, 2058660585)
                val iconSize = 40f
                // This 40x40 box is emitted even when headerIcon is null. The title offset
                // therefore stays the same with or without an icon.
                val iconModifier = SizeKt.size_VpY3zN4(modifierCompanion, iconSize, iconSize)
                impl.startReplaceableGroup(733328855)
                val topStart = Alignment.TopStart
                val iconBoxPolicy = BoxKt.rememberBoxMeasurePolicy(topStart, false, impl)
                impl.startReplaceableGroup(-1323940314)
                val iconBoxKeyHash = impl.compoundKeyHash
                val iconBoxLocals = impl.currentCompositionLocalScope()
                val iconBoxContent = LayoutKt.modifierMaterializerOf(iconModifier)
                if (applier !is Applier<*>) {
                    Updater.invalidApplier()
                    throw NullPointerException()
                }
                impl.startReusableNode()
                if (impl.inserting) {
                    impl.createNode(constructor)
                } else {
                    impl.useNode()
                }
                Updater.set_impl(impl, iconBoxPolicy, setMeasurePolicy)
                Updater.set_impl(impl, iconBoxLocals, setCompositionLocals)
                if (impl.inserting || impl.rememberedValue() != iconBoxKeyHash) {
                    `BackEventCompat$$ExternalSyntheticOutline0`.m(iconBoxKeyHash, impl, iconBoxKeyHash, setKeyHash)
                }
                `BackEventCompat$$ExternalSyntheticOutline0`.m(0, iconBoxContent, SkippableUpdater(impl), impl, 2058660585)
                impl.startReplaceableGroup(-798060298)
                // The icon is composed inside the 40x40 box, aligned top-start.
                if (headerIcon != null) {
                    headerIcon.invoke(impl, 0)
                }
                `BackEventCompat$$ExternalSyntheticOutline0`.m(impl, false, false, true, false)
                impl.end(false)
                // There is a 4 gap between title and subtitle. spacedBy puts space only between
                // children, so a lone title or subtitle gets no gap.
                val titleSpacing = Arrangement.spacedBy_0680j_4(padding4)
                impl.startReplaceableGroup(-483455358)
                val titleColumnPolicy = ColumnKt.columnMeasurePolicy(titleSpacing, start, impl)
                impl.startReplaceableGroup(-1323940314)
                val titleColumnKeyHash = impl.compoundKeyHash
                val titleColumnLocals = impl.currentCompositionLocalScope()
                val titleColumnContent = LayoutKt.modifierMaterializerOf(modifierCompanion)
                if (applier !is Applier<*>) {
                    Updater.invalidApplier()
                    throw NullPointerException()
                }
                impl.startReusableNode()
                if (impl.inserting) {
                    impl.createNode(constructor)
                } else {
                    impl.useNode()
                }
                Updater.set_impl(impl, titleColumnPolicy, setMeasurePolicy)
                Updater.set_impl(impl, titleColumnLocals, setCompositionLocals)
                if (impl.inserting || impl.rememberedValue() != titleColumnKeyHash) {
                    `BackEventCompat$$ExternalSyntheticOutline0`.m(titleColumnKeyHash, impl, titleColumnKeyHash, setKeyHash)
                }
                `BackEventCompat$$ExternalSyntheticOutline0`.m(0, titleColumnContent, SkippableUpdater(impl), impl, 2058660585)
                impl.startReplaceableGroup(2056002655)
                if (headerTitle != null) {
                    // titleMedium is read from LocalTypography during composition, so a theme
                    // change recomposes this text.
                    TextKt.Text__4IGK_g(headerTitle, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        (impl.consume(TypographyKt.LocalTypography) as Typography).titleMedium, impl, 0, 0, 65534)
                }
                impl.end(false)
                impl.startReplaceableGroup(-798059807)
                if (headerSubtitle != null) {
                    // The subtitle uses bodyMedium from the same typography.
                    TextKt.Text__4IGK_g(headerSubtitle, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        (impl.consume(TypographyKt.LocalTypography) as Typography).bodyMedium, impl, 0, 0, 65534)
                }
                `BackEventCompat$$ExternalSyntheticOutline0`.m(impl, false, false, true, false)
                `BackEventCompat$$ExternalSyntheticOutline0`.m(impl, false, false, true, false)
                impl.end(false)
                // The 48x48 box centres a 40x40 one, leaving 4 on each side. With 12 above and
                // below, the header is 72 tall whenever this box is its tallest child.
                val actionBoxSize = 48f
                val actionBoxModifier = SizeKt.size_VpY3zN4(modifierCompanion, actionBoxSize, actionBoxSize)
                val center = Alignment.Center
                impl.startReplaceableGroup(733328855)
                val actionBoxPolicy = BoxKt.rememberBoxMeasurePolicy(center, false, impl)
                impl.startReplaceableGroup(-1323940314)
                val actionBoxKeyHash = impl.compoundKeyHash
                val actionBoxLocals = impl.currentCompositionLocalScope()
                val actionBoxContent = LayoutKt.modifierMaterializerOf(actionBoxModifier)
                if (applier !is Applier<*>) {
                    Updater.invalidApplier()
                    throw NullPointerException()
                }
                impl.startReusableNode()
                if (impl.inserting) {
                    impl.createNode(constructor)
                } else {
                    impl.useNode()
                }
                Updater.set_impl(impl, actionBoxPolicy, setMeasurePolicy)
                Updater.set_impl(impl, actionBoxLocals, setCompositionLocals)
                if (impl.inserting || impl.rememberedValue() != actionBoxKeyHash) {
                    `BackEventCompat$$ExternalSyntheticOutline0`.m(actionBoxKeyHash, impl, actionBoxKeyHash, setKeyHash)
                }
                `BackEventCompat$$ExternalSyntheticOutline0`.m(0, actionBoxContent, SkippableUpdater(impl), impl, 2058660585)
                val actionModifier = SizeKt.size_VpY3zN4(modifierCompanion, iconSize, iconSize)
                impl.startReplaceableGroup(733328855)
                val actionPolicy = BoxKt.rememberBoxMeasurePolicy(topStart, false, impl)
                impl.startReplaceableGroup(-1323940314)
                val actionKeyHash = impl.compoundKeyHash
                val actionLocals = impl.currentCompositionLocalScope()
                val actionContent = LayoutKt.modifierMaterializerOf(actionModifier)
                if (applier !is Applier<*>) {
                    Updater.invalidApplier()
                    throw NullPointerException()
                }
                impl.startReusableNode()
                if (impl.inserting) {
                    impl.createNode(constructor)
                } else {
                    impl.useNode()
                }
                Updater.set_impl(impl, actionPolicy, setMeasurePolicy)
                Updater.set_impl(impl, actionLocals, setCompositionLocals)
                if (impl.inserting || impl.rememberedValue() != actionKeyHash) {
                    `BackEventCompat$$ExternalSyntheticOutline0`.m(actionKeyHash, impl, actionKeyHash, setKeyHash)
                }
                `BackEventCompat$$ExternalSyntheticOutline0`.m(0, actionContent, SkippableUpdater(impl), impl, 2058660585)
                impl.startReplaceableGroup(-798059206)
                // The action is composed in the inner 40x40 box. When headerAction is null, the
                // 48x48 box still takes its space.
                if (headerAction != null) {
                    headerAction.invoke(impl, 0)
                }
                `BackEventCompat$$ExternalSyntheticOutline0`.m(impl, false, false, true, false)
                `BackEventCompat$$ExternalSyntheticOutline0`.m(impl, false, false, true, false)
                `BackEventCompat$$ExternalSyntheticOutline0`.m(impl, false, false, true, false)
                impl.end(false)
            }
            impl.end(false)
            // The image is composed directly in the outer column and gets no padding here, so it
            // spans the full card width.
            impl.startReplaceableGroup(-1472019484)
            val image = `$image`
            if (image != null) {
                image.invoke(impl, 0)
            }
            impl.end(false)

            // Content column: headline texts, supporting text and actions
            val contentPadding = 16f
            // Padding comes after the full-width fill, so children are inset 16 on every side. On
            // a 360-wide card they get 360 - 2 * 16 = 328.
            val contentModifier = OffsetKt.padding_3ABfNKs(fillMaxWidth, contentPadding)
            // There is 16 between the headline block, the supporting text and the actions row.
            val contentSpacing = Arrangement.spacedBy_0680j_4(contentPadding)
            impl.startReplaceableGroup(-483455358)
            val contentPolicy = ColumnKt.columnMeasurePolicy(contentSpacing, start, impl)
            impl.startReplaceableGroup(-1323940314)
            val contentKeyHash = impl.compoundKeyHash
            val contentLocals = impl.currentCompositionLocalScope()
            val contentMaterializer = LayoutKt.modifierMaterializerOf(contentModifier)
            if (applier !is Applier<*>) {
                Updater.invalidApplier()
                throw NullPointerException()
            }
            impl.startReusableNode()
            if (impl.inserting) {
                impl.createNode(constructor)
            } else {
                impl.useNode()
            }
            Updater.set_impl(impl, contentPolicy, setMeasurePolicy)
            Updater.set_impl(impl, contentLocals, setCompositionLocals)
            if (impl.inserting || impl.rememberedValue() != contentKeyHash) {
                `BackEventCompat$$ExternalSyntheticOutline0`.m(contentKeyHash, impl, contentKeyHash, setKeyHash)
            }
            `BackEventCompat$$ExternalSyntheticOutline0`.m(0, contentMaterializer, SkippableUpdater(impl), impl, 2058660585)
            impl.startReplaceableGroup(-2092506511)
            val headlineTitle = `$headlineTitle`
            val headlineSubtitle = `$headlineSubtitle`
            // Headline texts are emitted only if at least one of them is set.
            if (headlineTitle != null || headlineSubtitle != null) {
                // When both are set, they are wrapped in their own column with Top arrangement.
                // That way title and subtitle sit with no gap, instead of 16 apart from the
                // content spacing.
                if (headlineTitle != null && headlineSubtitle != null) {
                    impl.startReplaceableGroup(-2092506389)
                    impl.startReplaceableGroup(-483455358)
                    val headlinePolicy = ColumnKt.columnMeasurePolicy(top, start, impl)
                    impl.startReplaceableGroup(-1323940314)
                    val headlineKeyHash = impl.compoundKeyHash
                    val headlineLocals = impl.currentCompositionLocalScope()
                    val headlineContent = LayoutKt.modifierMaterializerOf(modifierCompanion)
                    if (applier !is Applier<*>) {
                        Updater.invalidApplier()
                        throw NullPointerException()
                    }
                    impl.startReusableNode()
                    if (impl.inserting) {
                        impl.createNode(constructor)
                    } else {
                        impl.useNode()
                    }
                    Updater.set_impl(impl, headlinePolicy, setMeasurePolicy)
                    Updater.set_impl(impl, headlineLocals, setCompositionLocals)
                    if (impl.inserting || impl.rememberedValue() != headlineKeyHash) {
                        `BackEventCompat$$ExternalSyntheticOutline0`.m(headlineKeyHash, impl, headlineKeyHash, setKeyHash)
                    }
                    `BackEventCompat$$ExternalSyntheticOutline0`.m(0, headlineContent, SkippableUpdater(impl), impl, 2058660585)
                    impl.startReplaceableGroup(-798058677)
                    val localTypography = TypographyKt.LocalTypography
                    val bodyLarge = (impl.consume(localTypography) as Typography).bodyLarge
                    val localColorScheme = ColorSchemeKt.LocalColorScheme
                    // Both headline texts use onPrimaryContainer from LocalColorScheme, whatever
                    // colors were given to the card.
                    TextKt.Text__4IGK_g(headlineTitle, null, (impl.consume(localColorScheme) as ColorScheme).onPrimaryContainer, 0L, null,
                        null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodyLarge, impl, 0, 0, 65530)
                    impl.end(false)
                    impl.startReplaceableGroup(-2092505940)
                    val bodyMedium = (impl.consume(localTypography) as Typography).bodyMedium
                    TextKt.Text__4IGK_g(headlineSubtitle, null, (impl.consume(localColorScheme) as ColorScheme).onPrimaryContainer, 0L, null,
                        null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodyMedium, impl, 0, 0, 65530)
                    `BackEventCompat$$ExternalSyntheticOutline0`.m(impl, false, false, true, false)
                    impl.end(false)
                    impl.end(false)
                } else {
                    // With only one headline text, it goes straight into the content column. The
                    // two branches use distinct groups, so switching between one and two texts
                    // replaces the content rather than reusing it.
                    impl.startReplaceableGroup(-2092505523)
                    impl.startReplaceableGroup(-2092505497)
                    if (headlineTitle != null) {
                        val bodyLarge = (impl.consume(TypographyKt.LocalTypography) as Typography).bodyLarge
                        TextKt.Text__4IGK_g(headlineTitle, null,
                            (impl.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onPrimaryContainer, 0L,
                            null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodyLarge, impl, 0, 0,
                            65530)
                    }
                    impl.end(false)
                    if (headlineSubtitle != null) {
                        val bodyMedium = (impl.consume(TypographyKt.LocalTypography) as Typography).bodyMedium
                        TextKt.Text__4IGK_g(headlineSubtitle, null,
                            (impl.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onPrimaryContainer, 0L,
                            null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodyMedium, impl, 0, 0,
                            65530)
                    }
                    impl.end(false)
                }
            }
            impl.end(false)
            impl.startReplaceableGroup(-2092504735)
            val text = `$text`
            // Supporting text is composed straight into the content column, after the headline.
            if (text != null) {
                text.invoke(impl, 0)
            }
            impl.end(false)
            // With no actions, no row is emitted, so no extra 16 gap follows the text.
            impl.startReplaceableGroup(-1472017446)
            val actions = `$actions`
            if (actions != null) {
                // Actions are packed to the end edge with 8 between them. For example, two 64-wide
                // buttons in a 328-wide row start at 328 - (64 + 8 + 64) = 192.
                val actionsArrangement = Arrangement.spacedBy_D5KLDUw(8f, Alignment.End)
                impl.startReplaceableGroup(693286680)
                val actionsPolicy = RowKt.rowMeasurePolicy(actionsArrangement, Alignment.Top, impl)
                impl.startReplaceableGroup(-1323940314)
                val actionsKeyHash = impl.compoundKeyHash
                val actionsLocals = impl.currentCompositionLocalScope()
                val actionsContent = LayoutKt.modifierMaterializerOf(fillMaxWidth)
                if (applier !is Applier<*>) {
                    Updater.invalidApplier()
                    throw NullPointerException()
                }
                impl.startReusableNode()
                if (impl.inserting) {
                    impl.createNode(constructor)
                } else {
                    impl.useNode()
                }
                Updater.set_impl(impl, actionsPolicy, setMeasurePolicy)
                Updater.set_impl(impl, actionsLocals, setCompositionLocals)
                if (impl.inserting || impl.rememberedValue() != actionsKeyHash) {
                    `BackEventCompat$$ExternalSyntheticOutline0`.m(actionsKeyHash, impl, actionsKeyHash, setKeyHash)
                }
                `BackEventCompat$$ExternalSyntheticOutline0`.m(0, actionsContent, SkippableUpdater(impl), impl, 2058660585)
                `Modifier$_CC`.m(0, actions, impl, false, true)
                impl.end(false)
                impl.end(false)
            }
            `BackEventCompat$$ExternalSyntheticOutline0`.m(impl, false, false, true, false)
            `BackEventCompat$$ExternalSyntheticOutline0`.m(impl, false, false, true, false)
            impl.end(false)
        }
    }
}
