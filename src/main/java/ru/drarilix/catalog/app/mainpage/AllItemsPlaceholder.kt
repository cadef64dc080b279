/*
 * Supplies three shared function objects, picked by classId. One is a cart callback that does
 * nothing, and two are composable bodies run through the Composer: an upward-arrow icon labelled
 * with the scroll-to-start string, and a nothing-found text. The composable cases receive the
 * Composer and changed flags as plain arguments, which is why the class implements Function2 and
 * casts them.
 */
package ru.drarilix.catalog.app.mainpage

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.res.stringResource
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.dbobjects.GoodUnit

class AllItemsPlaceholder(private val classId: Int) : Function2<Any?, Any?, Unit> {

    companion object {
        val UNIT_NOOP = AllItemsPlaceholder(0)
        val SCROLL_TO_START_ICON = AllItemsPlaceholder(1)
        val NOTHING_FOUND_TEXT = AllItemsPlaceholder(2)
    }

    @Suppress("UNCHECKED_CAST", "OmitOverrideModifier")
    override fun invoke(p1: Any?, p2: Any?) {
        when(classId) {
            // Casting is all this case does: a GoodUnit and a Number pass silently, and any other
            // types throw ClassCastException.
            0   -> { p1 as GoodUnit; p2 as Number }
            1   -> {
                p1 as Composer
                p2 as Int

                // When the changed flags match the tested pattern and the composer is skipping,
                // the whole group is skipped and the earlier output stays. Otherwise the content
                // is composed with the same flags.
                if (p2 and 0x0000000B == 0x00000002 && p1.skipping) p1.skipToGroupEnd()
                else compose(p1, p2) { Icon(Icons.Filled.ArrowUpward, stringResource(id = R.string.scroll_to_start)) }
            }

            else -> {
                p1 as Composer
                p2 as Int

                if (p2 and 0x0000000B == 0x00000002 && p1.skipping) p1.skipToGroupEnd()
                else compose(p1, p2) { Text(
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                    text = stringResource(id = R.string.nothing_found),
                ) }
            }
        }
    }
}

// At runtime a composable lambda is a (Composer, Int) -> Unit function
@Suppress("UNCHECKED_CAST")
private fun compose(composer: Composer, changed: Int, content: @androidx.compose.runtime.Composable () -> Unit) =
    (content as (Composer, Int) -> Unit)(composer, changed)
