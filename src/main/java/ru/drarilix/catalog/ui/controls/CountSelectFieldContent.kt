package ru.drarilix.catalog.ui.controls

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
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
): Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, _changed: Int) {
        // Bit 0 forces CountSelectField to recompose; the incoming _changed is ignored in favour
        // of the captured flags.
        CountSelectField(
            contextDrariLix, good, unit, count, onChange, composer, updateChangedFlags(changed or 0b1)
        )
    }
}
