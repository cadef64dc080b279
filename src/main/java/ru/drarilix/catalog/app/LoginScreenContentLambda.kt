package ru.drarilix.catalog.app

import androidx.activity.`BackEventCompat$$ExternalSyntheticOutline0`
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.`Arrangement$spacedBy$3`
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ThreadMap_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.style.TextAlign
import androidx.fragment.app.FragmentManager
import okio.Path
import ru.drarilix.catalog.app.profile.SellerTopBar
import ru.drarilix.catalog.huawei.R

/**
 * Composable body chosen by classId. p1 is the composer and p2 the changed flags.
 */
class LoginScreenContentLambda(
    private val classId: Int,
    private val state: MutableState<*>,
    private val router: Router,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = Unit
        val router = this.router
        val state = this.state
        // classId выбирает тело: 0 — содержимое экрана входа, иначе — Content
        when (this.classId) {
            0 -> {
                val composer = p1 as ComposerImpl
                // When the masked flags equal 2 (nothing changed) and the composer may skip, the
                // previous output is kept.
                if (((p2 as Number).toInt() and 0xb) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val companion = Modifier.Companion
                    // Fills the whole screen, scrolls vertically and insets the content by 8 dp.
                    val modifier = OffsetKt.padding_3ABfNKs(
                        ImageKt.`verticalScroll$default`(
                            SizeKt.FillWholeMaxSize,
                            ImageKt.rememberScrollState(1, composer)
                        ), 8f
                    )
                    // Places children 16 dp apart.
                    val aligned = Arrangement.SpacedAligned(16f, false, `Arrangement$spacedBy$3`())
                    // Starts and node calls must run in this order on every composition, or
                    // recomposition will not match earlier slots.
                    composer.startReplaceableGroup(-483455358)
                    val policy = ColumnKt.columnMeasurePolicy(aligned, Alignment.Start, composer)
                    composer.startReplaceableGroup(-1323940314)
                    val compoundKeyHash = composer.compoundKeyHash
                    val map = composer.currentCompositionLocalScope()
                    val constructor = ComposeUiNode.Constructor
                    val materializer = LayoutKt.modifierMaterializerOf(modifier)
                    // The applier is checked before any node is created or reused.
                    if (composer.applier !is Applier<*>) {
                        Updater.invalidApplier()
                    }
                    composer.startReusableNode()
                    // A new layout node is created on first composition; later passes reuse the
                    // existing one.
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, policy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(composer, map, ComposeUiNode.SetResolvedCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                    // The key hash is written on insert, or when it differs from the remembered
                    // value.
                    if (composer.inserting || composer.rememberedValue() != compoundKeyHash) {
                        `BackEventCompat$$ExternalSyntheticOutline0`.m(
                            compoundKeyHash, composer, compoundKeyHash, setCompositeKeyHash
                        )
                    }
                    `BackEventCompat$$ExternalSyntheticOutline0`.m(
                        0, materializer, SkippableUpdater(composer), composer, 2058660585
                    )
                    val element = SizeKt.FillWholeMaxWidth
                    TextKt.Text__4IGK_g(
                        FragmentManager.FragmentIntentSenderContract.stringResource(R.string.login_prompt, composer),
                        element, 0L, 0L, null, null, null, 0L, null, TextAlign(3), 0L, 0, false, 0,
                        0, null, null, composer, 48, 0, 130556
                    )
                    // state must hold a LoginScreen.State, or this cast throws ClassCastException.
                    PhoneUiKt.PhoneUi(
                        companion, (state.value as LoginScreen.State).phoneOld,
                        ThreadMap_jvmKt.composableLambda(composer, 1151503902, SellerTopBar(router, 1)),
                        `Router$onNavigateBack$1`(router, 3), `Router$onNavigateTo$1`(router, 1), composer, 390
                    )
                    `BackEventCompat$$ExternalSyntheticOutline0`.m(composer, false, true, false, false)
                }
                return unit
            }
            else -> {
                val composer = p1 as ComposerImpl
                if (((p2 as Number).toInt() and 0xb) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    Path.Companion.`_access$Content`(
                        MainActivity.Companion,
                        state,
                        router,
                        composer, 448
                    )
                }
                return unit
            }
        }
    }
}
