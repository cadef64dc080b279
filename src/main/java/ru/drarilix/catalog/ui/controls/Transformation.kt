/*
 * Pairs formatted text with index maps between original and formatted positions.
 */
package ru.drarilix.catalog.ui.controls

data class Transformation(val formatted: String, val originalToTransformed: List<Int>, val transformedToOriginal: List<Int>)
