package ru.pelsatro.documents

import android.widget.TextView
import ru.drarilix.common.widgets.DrariLixWidget

// A screen shows the document's value in a widget only when it differs, so no selection event
// fires for an unchanged value (as the requisites widget of the "other" page does by hand)

fun DrariLixWidget.updateWidget(value: Any?) {
    if (get() != value) set(value)
}

fun TextView.updateWidget(value: CharSequence?) {
    if (text.toString() != value?.toString()) text = value
}
