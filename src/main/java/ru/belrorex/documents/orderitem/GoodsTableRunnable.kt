package ru.belrorex.documents.orderitem

import android.view.View

/** Posted once the editor page is in place: the count field takes the focus (and with it the decimal keyboard). */
class GoodsTableRunnable(private val view: View, private val classId: Int) : Runnable {
    override fun run() {
        view.requestFocus()
    }
}
