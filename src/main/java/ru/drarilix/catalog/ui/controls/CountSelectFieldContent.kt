/*
 * Stores the arguments of CountSelectField in an object whose composable invoke renders the field
 * from them, so the field can be handed around as content.
 */
package ru.drarilix.catalog.ui.controls

import androidx.compose.runtime.Composable
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.documents.DrariLixContext

private class CountSelectFieldContent(
    val contextDrariLix: DrariLixContext,
    val good: Good,
    val unit: GoodUnit?,
    val count: Double,
    val onChange: (Any?, Any?) -> Unit,
    val changed: Int,
) {
    /** Calls CountSelectField again with the captured arguments. */
    @Composable
    operator fun invoke() {
        // Each call uses the values fixed when this object was built.
        CountSelectField(
            contextDrariLix, good, unit, count, onChange
        )
    }
}
