/*
 * Recomputes layout-dependent geometry when a watched view's bounds change, with classId choosing
 * which owner self holds. For a search view it sizes and offsets the suggestion drop-down so it
 * lines up with the anchor view. The drop-down is widened by the background's padding and, when
 * the view is iconified by default, by the icon column. For a navigation bar item it re-bounds the
 * badge drawable to the icon's drawing rectangle. The old and new coordinates passed in are never
 * read; each branch measures the views directly.
 */
package androidx.appcompat.widget

import android.graphics.Rect
import android.view.View
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.navigation.NavigationBarItemView
import ru.drarilix.catalog.huawei.R

class MultiLayoutChangeListener(
    val classId: Int,
    val self: Any
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        value: View,
        arg: Int,
        arg1: Int,
        arg2: Int,
        arg3: Int,
        arg4: Int,
        arg5: Int,
        arg6: Int,
        arg7: Int
    ) {
        when (classId) {
            0 -> {
                val searchView = this.self as SearchView
                val anchorView = searchView.mDropDownAnchor
                // An anchor one pixel wide or less is treated as not yet laid out, so the
                // drop-down keeps its previous geometry.
                if (anchorView.width > 1) {
                    val resources = searchView.getContext().resources
                    val anchorPadding = searchView.mSearchPlate.paddingLeft
                    val dropDownPadding = Rect()
                    val isLayoutRtl = ViewUtils.isLayoutRtl(searchView)
                    var iconOffset = 0
                    if (searchView.mIconifiedByDefault) {
                        iconOffset = resources.getDimensionPixelSize(R.dimen.abc_dropdownitem_icon_width) + resources.getDimensionPixelSize(
                            R.dimen.abc_dropdownitem_text_padding_left
                        )
                    }
                    val searchSrcText = searchView.mSearchSrcTextView
                    searchSrcText.dropDownBackground!!.getPadding(dropDownPadding)
                    // In left-to-right layout, take an anchor width of 300, plate padding of 16,
                    // background padding of 8 on each side and an icon offset of 40. The offset is
                    // then 16 - (8 + 40) = -32, and the width is 300 + 8 + 8 + 40 - 16 = 340. In
                    // right-to-left layout the offset is only the negative left padding, here -8.
                    searchSrcText.dropDownHorizontalOffset =
                        if (isLayoutRtl) -dropDownPadding.left else anchorPadding - (dropDownPadding.left + iconOffset)
                    searchSrcText.dropDownWidth =
                        anchorView.width + dropDownPadding.left + dropDownPadding.right + iconOffset - anchorPadding
                }
            }
            1 -> {
                this.self as BottomAppBar.Behavior
                throw NullPointerException()
            }
            else -> {
                val navigationItemView = this.self as NavigationBarItemView
                // The badge is moved only while the icon is visible. An item without a badge
                // drawable is skipped.
                if (navigationItemView.icon.visibility == View.VISIBLE) {
                    val icon = navigationItemView.badgeDrawable
                    if (icon != null) {
                        val iconRect = Rect()
                        val view = navigationItemView.icon
                        view.getDrawingRect(iconRect)
                        icon.bounds = iconRect
                        icon.updateBadgeCoordinates(view, null)
                    }
                }
            }
        }
    }
}
