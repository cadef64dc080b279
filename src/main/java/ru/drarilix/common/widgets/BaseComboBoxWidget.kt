package ru.drarilix.common.widgets

import android.view.View

/** What the combo box widgets share by name: the listener that is handed the selected value. */
abstract class BaseComboBoxWidget private constructor() {
    /** Hears a combo box's selection as its value (null when cleared); it is also the widgets' OnSelectedListener. */
    fun interface OnSelectedListener<T> : ru.drarilix.common.widgets.OnSelectedListener {
        fun onValueSelected(value: T?)

        @Suppress("UNCHECKED_CAST")
        override fun onSelected(widget: View) = onValueSelected((widget as DrariLixWidget).get() as T?)
    }
}
