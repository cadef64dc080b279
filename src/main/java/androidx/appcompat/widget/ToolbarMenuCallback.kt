package androidx.appcompat.widget

import android.view.MenuItem
import androidx.activity.`BackEventCompat$$ExternalSyntheticOutline0`
import androidx.appcompat.view.menu.MenuBuilder
import java.util.concurrent.CopyOnWriteArrayList

class ToolbarMenuCallback(val toolbar: Toolbar) : ActionMenuView.OnMenuItemClickListener, MenuBuilder.Callback {
    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        return false
    }

    override fun onMenuModeChange(menu: MenuBuilder) {
        // While the overflow menu is showing, nothing further is done; if the menu view has no
        // presenter, this check is skipped.
        toolbar.mMenuView.mPresenter?.let { presenter ->
            if (presenter.isOverflowMenuShowing) return
        }

        val iterator = (toolbar.mMenuHostHelper.mMenuProviders as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            `BackEventCompat$$ExternalSyntheticOutline0`.m(iterator.next())
            throw NullPointerException()
        }
    }
}
