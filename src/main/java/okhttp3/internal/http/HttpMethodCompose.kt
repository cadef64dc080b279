@file:JvmName("HttpMethodComposeKt")

package okhttp3.internal.http

import androidx.compose.foundation.text.detectDownAndDragGesturesWithObserver
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.foundation.text.selection.visibleBounds
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.style.ResolvedTextDirection
import okhttp3.Headers

// Compose foundation's text-selection handle internals, moved here out of HttpMethod.kt (library
// code that reaches Compose's internal members). It stays out of the build.

@Composable
fun TextFieldSelectionHandle(
	isStartHandle: Boolean,
	directions: ResolvedTextDirection,
	manager: TextFieldSelectionManager
) {
	// Keyed on both inputs so the drag observer is rebuilt when the handle side or the manager
	// changes.
	val observer =
		remember(isStartHandle, manager) {
			manager.handleDragObserver(isStartHandle)
		}
	Headers.SelectionHandle(
		offsetProvider = { manager.getHandlePosition(isStartHandle) },
		isStartHandle,
		directions,
		manager.value.selection.reversed,
		Modifier.pointerInput(observer) {
			// pointerInput is keyed on observer, so gesture detection restarts whenever a new
			// observer is remembered.
			detectDownAndDragGesturesWithObserver(observer)
		}
	)
}

fun isSelectionHandleInVisibleBound(manager: TextFieldSelectionManager, isStartHandle: Boolean): Boolean {
	val state = manager.state ?: return false
	// Without state or layout coordinates the handle counts as not visible.
	val layoutCoordinates = state.layoutCoordinates ?: return false
	val visibleBounds = layoutCoordinates.visibleBounds()
	val position = manager.getHandlePosition(isStartHandle)
	// Bounds are inclusive, so a handle exactly on an edge counts as visible.
	return (visibleBounds.left <= position.x && position.x <= visibleBounds.right) && (visibleBounds.top <= position.y && position.y <= visibleBounds.bottom)
}

/**
 * Compares against the packed sentinel value used for an unspecified Offset.
 */
