/*
 * Composable that passes its good, unit, count and change callback straight to CountField in the
 * same order, adding nothing.
 */
package ru.drarilix.catalog.ui.controls

import androidx.compose.runtime.Composable
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit

// повторный вызов CountField при рекомпозиции
@Composable
public fun CountFieldRestart(
  good: Good,
  unit: GoodUnit,
  count: Double,
  onChanged: (Double) -> Unit,
): Unit {
  CountField(good, unit, count, onChanged)
}
