package ru.drarilix.common.widgets

import android.view.View

/** The combo-box widgets' typed selection listener (the widgets themselves take it as an OnSelectedListener). */
object BaseComboBoxWidget {
    /** Told the value the user selected in a combo-box widget (a DrariLixWidget). */
    fun interface OnSelectedListener<T> : ru.drarilix.common.widgets.OnSelectedListener {
        fun onSelected(value : T?)

        @Suppress("UNCHECKED_CAST")
        override fun onSelected(widget : View) = onSelected((widget as DrariLixWidget).get() as T?)
    }
}
