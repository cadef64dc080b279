/*
 * Renders short text labels inside a RowScope, with one class serving three shared instances told
 * apart by classId. Compose calls invoke with the composer and a changed bitmask. Each branch
 * either skips to the end of its group or emits a Text through the compose helper below, which
 * casts the composable lambda to a plain (Composer, Int) function and calls it with the same
 * arguments.
 */
package ru.drarilix.catalog.app.orders

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.res.stringResource
import kotlin.jvm.internal.Lambda
import ru.drarilix.catalog.huawei.R

// One class backs several button-label lambdas; classId selects which one runs
internal class OrderButtonLabel(arity: Int, private val classId: Int) :
    Lambda<Unit>(arity), Function3<RowScope, Composer, Int, Unit> {

    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        when (this.classId) {
            // The label is skipped only when the changed bits masked by 81 equal exactly 16 and
            // the composer reports it may skip. Every other combination draws the label.
            0 -> if ((changed and 81) != 16 || !composer.skipping) {
                compose(composer, changed) { Text(stringResource(R.string.ok)) }
            } else {
                composer.skipToGroupEnd()
            }

            1 -> if ((changed and 81) != 16 || !composer.skipping) {
                compose(composer, changed) { Text(stringResource(R.string.cancel)) }
            } else {
                composer.skipToGroupEnd()
            }

            else -> if ((changed and 81) != 16 || !composer.skipping) {
                compose(composer, changed) { Text(stringResource(R.string.ok)) }
            } else {
                composer.skipToGroupEnd()
            }
        }
    }

    /**
     * Arity 3 matches Function3 (scope, composer, changed). classId 0 draws OK and 1 draws Cancel.
     * 2 has no case of its own and falls to else, which also draws OK.
     */
    companion object {
        @JvmField
        val INSTANCE: OrderButtonLabel = OrderButtonLabel(
            3, 0
        )
        @JvmField
        val `INSTANCE$1`: OrderButtonLabel = OrderButtonLabel(
            3, 1
        )
        @JvmField
        val `INSTANCE$2`: OrderButtonLabel = OrderButtonLabel(
            3, 2
        )
    }
}

// At runtime a composable lambda is a (Composer, Int) -> Unit function
@Suppress("UNCHECKED_CAST")
internal fun compose(composer: Composer, changed: Int, content: @androidx.compose.runtime.Composable () -> Unit) =
    (content as (Composer, Int) -> Unit)(composer, changed)
