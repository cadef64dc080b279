/*
 * Supplies a pointerInput block that handles nothing.
 */
package ru.drarilix.catalog.app.shoppingcart

import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.noOpPointerInput() {
	// Пустой обработчик pointerInput
}
