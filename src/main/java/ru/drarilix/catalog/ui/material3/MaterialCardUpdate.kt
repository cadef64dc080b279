package ru.drarilix.catalog.ui.material3

import androidx.compose.foundation.BorderStroke
import androidx.compose.material3.CardColors
import androidx.compose.material3.CardElevation
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import kotlin.jvm.internal.Lambda

/**
 * Restart lambda holding every argument of one MaterialCard call, so the same call can be repeated
 * when its scope is invalidated.
 */
class `MaterialCardKt$MaterialCard$2`(
    @JvmField val `$modifier`: Modifier?,
    @JvmField val `$headerIcon`: ((Composer, Int) -> Unit)?,
    @JvmField val `$headerTitle`: String?,
    @JvmField val `$headerSubtitle`: String?,
    @JvmField val `$headerAction`: ((Composer, Int) -> Unit)?,
    @JvmField val `$image`: ((Composer, Int) -> Unit)?,
    @JvmField val `$headlineTitle`: String?,
    @JvmField val `$headlineSubtitle`: String?,
    @JvmField val `$text`: ((Composer, Int) -> Unit)?,
    @JvmField val `$actions`: ((Composer, Int) -> Unit)?,
    @JvmField val `$shape`: Shape?,
    @JvmField val `$colors`: CardColors?,
    @JvmField val `$elevation`: CardElevation?,
    @JvmField val `$border`: BorderStroke?,
    @JvmField val `$$changed`: Int,
    @JvmField val `$$changed1`: Int,
    @JvmField val `$$default`: Int
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {

    /**
     * The incoming changed value is not used; the masks captured at the original call are passed
     * instead.
     */
    override fun invoke(composer: Composer, changed: Int) {
        // Bit 0 is set only on the first mask: 0x10 becomes 0x11. The second mask passes without
        // it, and the default mask is passed unchanged, so parameters left at defaults stay
        // defaulted.
        val updateChangedFlags = Updater.updateChangedFlags(`$$changed` or 1)
        val updateChangedFlags1 = Updater.updateChangedFlags(`$$changed1`)
        val border = `$border`
        val defaultFlags = `$$default`
        MaterialCard(
            `$modifier`,
            `$headerIcon`,
            `$headerTitle`,
            `$headerSubtitle`,
            `$headerAction`,
            `$image`,
            `$headlineTitle`,
            `$headlineSubtitle`,
            `$text`,
            `$actions`,
            `$shape`,
            `$colors`,
            `$elevation`,
            border,
            composer,
            updateChangedFlags,
            updateChangedFlags1,
            defaultFlags
        )
    }
}
