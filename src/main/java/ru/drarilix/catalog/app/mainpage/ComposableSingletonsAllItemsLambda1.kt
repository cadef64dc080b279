package ru.drarilix.catalog.app.mainpage

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Lambda

/**
 * Draws the 8 dp spacer used as a grid item. The body reads no outside state, so one shared
 * instance serves every call.
 */
internal object `ComposableSingletons$AllItemsKt$lambda_1$1` : Lambda<Unit>(3),
    Function3<LazyGridItemScope, Composer, Int, Unit> {

    override fun invoke(scope: LazyGridItemScope, composer: Composer, changed: Int) {
        // Skip only when the changed flags report nothing new and the composer allows skipping
        if ((changed and 81) != 16 || !composer.skipping) {
            compose(composer, changed) { Spacer(Modifier.height(8.dp)) }
        } else {
            composer.skipToGroupEnd()
        }
    }

}

// At runtime a composable lambda is a (Composer, Int) -> Unit function
@Suppress("UNCHECKED_CAST")
private fun compose(composer: Composer, changed: Int, content: @androidx.compose.runtime.Composable () -> Unit) =
    (content as (Composer, Int) -> Unit)(composer, changed)
