package ru.drarilix.multiversion.documents

import android.view.View
import android.view.ViewTreeObserver

/**
 * Keeps the fast-count views measured but hidden: after the first layout they are set GONE until a
 * long press shows them at the row.
 */
class SpinnerLayoutListener(private val view: View, private val text: View?) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        view.visibility = View.GONE
        text?.visibility = View.GONE
    }
}
