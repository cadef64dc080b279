package ru.drarilix.multiversion.dbwidgets

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection

/**
 * Виджет, позволяющий контролировать ввод с УДТ. Не имеет своего вывода на экран.
 */

class HiddenScannerWidget : View {

    /**
     * Список приходящих от оборудования событий нажатия клавиш
     */
    val keyEvents = arrayListOf<Any?>()

    constructor(context: Context) : super(context) {
        isFocusable = true
        setOnKeyListener { _, button, event ->
            if (event.keyCode == KeyEvent.KEYCODE_ENTER) {

                // Enter is not recorded and returns false, so other handlers still receive it.
                return@setOnKeyListener false
            }
            // The listener gets both the down and the up event, so only the down event adds the
            // code.
            if (event.action == KeyEvent.ACTION_DOWN) keyEvents.add(button)

            true
        }
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val fic: InputConnection = BaseInputConnection(this, false)
        outAttrs.actionLabel = null
        // TYPE_NULL makes the input method send raw key events, which reach the key listener.
        outAttrs.inputType = InputType.TYPE_NULL
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE
        return fic
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        isFocusable = true
        setOnKeyListener { view, button, event ->
            if (event.keyCode == KeyEvent.KEYCODE_ENTER) {

                return@setOnKeyListener false
            }
            if (event.action == KeyEvent.ACTION_DOWN) keyEvents.add(button)

            true
        }
    }

    /**
     * Returning true lets the view take input focus as a text editor, so onCreateInputConnection
     * is used.
     */
    override fun onCheckIsTextEditor(): Boolean {
        return true
    }
}
