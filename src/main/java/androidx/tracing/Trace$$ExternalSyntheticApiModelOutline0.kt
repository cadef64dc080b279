/*
 * Forwards each call to the matching WindowInsets.Builder setter or constructor, or to
 * CoordinatorLayout.saveAttributeDataForStyleable. Each method makes exactly one platform call and
 * keeps no state between calls. These platform methods appear in API 29, so callers must check the
 * SDK level before calling in.
 */
package androidx.tracing

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Insets
import android.util.AttributeSet
import android.view.WindowInsets

import androidx.coordinatorlayout.widget.CoordinatorLayout

import ru.drarilix.catalog.huawei.R

object `Trace$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun setStableInsets(builder: WindowInsets.Builder, insets: Insets) {
        builder.setStableInsets(insets)
    }

    @JvmStatic
    fun setTappableElementInsets(builder: WindowInsets.Builder, insets: Insets) {
        builder.setTappableElementInsets(insets)
    }

    @JvmStatic
    fun saveAttributeDataForStyleable(
        coordinatorLayout: CoordinatorLayout,
        context: Context,
        attrs: IntArray,
        attrsSelf: AttributeSet?,
        tintTypedArray: TypedArray,
    ) {
        // coordinatorLayoutStyle is passed as the default style attribute and 0 as the default
        // style resource, so only that theme attribute supplies fallback values for the saved
        // attribute data.
        coordinatorLayout.saveAttributeDataForStyleable(context, attrs, attrsSelf, tintTypedArray,
            R.attr.coordinatorLayoutStyle, 0)
    }

    @JvmStatic
    fun setSystemWindowInsets(builder: WindowInsets.Builder, insets: Insets) {
        builder.setSystemWindowInsets(insets)
    }

    @JvmStatic
    fun setMandatorySystemGestureInsets(builder: WindowInsets.Builder, insets: Insets) {
        builder.setMandatorySystemGestureInsets(insets)
    }

    @JvmStatic
    fun setSystemGestureInsets(builder: WindowInsets.Builder, insets: Insets) {
        builder.setSystemGestureInsets(insets)
    }

    @JvmStatic
    fun newBuilder(): WindowInsets.Builder {
        // The no-argument builder starts with empty insets, while the overload below copies every
        // inset from an existing WindowInsets.
        return WindowInsets.Builder()
    }

    @JvmStatic
    fun newBuilder(windowInsets: WindowInsets): WindowInsets.Builder {
        return WindowInsets.Builder(windowInsets)
    }
}
