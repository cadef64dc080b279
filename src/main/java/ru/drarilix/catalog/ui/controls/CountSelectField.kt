package ru.drarilix.catalog.ui.controls

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import ru.drarilix.common.Formatter
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.documents.DrariLixContext

/**
 * The count of a good in its unit: typed text keeps only digits and the decimal separator
 * (CountFieldTextHandler); a whole-unit good is rounded, and the count is at least 0.001.
 */
@Composable
fun CountField(good: Good, unit: GoodUnit, count: Double, onChanged: (Double) -> Unit) {
    val textCount = remember(count, unit) { mutableStateOf(Formatter.formatCount(count, unit, false)) }
    OutlinedTextField(
        textCount.value, CountFieldTextHandler(textCount, good, count, onChanged, unit), Modifier.width(128.dp),
        suffix = { Text(unit.Descr) }, singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
    )
}

/**
 * The count of a good with a minus and a plus button around its count field
 * (CountSelectFieldAction); onChange gets the new count, or the new unit.
 */
@Composable
fun CountSelectField(
    contextDrariLix: DrariLixContext,
    good: Good,
    unit: GoodUnit?,
    count: Double,
    onChange: (Double?, GoodUnit?) -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = CountSelectFieldAction(good, count, onChange, false)) { Icon(Icons.Filled.Remove, null) }
        if (unit != null) CountField(good, unit, count) { onChange(it, null) }
        IconButton(onClick = CountSelectFieldAction(good, count, onChange, true)) { Icon(Icons.Filled.Add, null) }
    }
}
