/*
 * Routes toolbar menu callbacks. Item clicks go to each registered MenuProvider in order and stop
 * at the first that handles the item, then fall back to the toolbar's click listener. Menu mode
 * changes let every provider prepare the menu, unless the overflow menu is showing.
 */
package androidx.appcompat.widget

import android.view.MenuItem
import androidx.appcompat.view.menu.MenuBuilder
import androidx.core.view.MenuProvider
import java.util.concurrent.CopyOnWriteArrayList

class ToolbarMenuCallback(val toolbar: Toolbar) : ActionMenuView.OnMenuItemClickListener, MenuBuilder.Callback {
    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        // Always returns false, so selection is never consumed here.
        return false
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        for (provider in toolbar.mMenuHostHelper.mMenuProviders as CopyOnWriteArrayList<*>) {
            if ((provider as MenuProvider).onMenuItemSelected(item)) return true
        }
        // Returns false when the toolbar has no click listener.
        return toolbar.mOnMenuItemClickListener?.onMenuItemClick(item) ?: false
    }

    override fun onMenuModeChange(menu: MenuBuilder) {
        toolbar.mMenuView.mPresenter?.let { presenter ->
            if (presenter.isOverflowMenuShowing) return
        }

        val iterator = (toolbar.mMenuHostHelper.mMenuProviders as CopyOnWriteArrayList<*>).iterator()
        while (iterator.hasNext()) {
            (iterator.next() as MenuProvider).onPrepareMenu(menu)
        }
    }
}
