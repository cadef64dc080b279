/*
 * Used as a view's KeyListener, it consumes every key event so that keys never change the text,
 * and it reports TYPE_NULL as the input type. Only Back has an effect: it finishes an activity,
 * which is found through the held callback according to classId.
 */
package ru.belrorex.documents.orderitem

import android.app.Activity
import android.text.Editable
import android.text.InputType
import android.text.method.KeyListener
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import ru.drarilix.multiversion.dbwidgets.RequisitesWidget
import ru.pelsatro.documents.OrderItemActivity

/**
 *  Слушатель для скрытия виртуальной клавиатуры.
 *  classId: 0 - activity является AppCompatActivity, 1 - RequisitesWidget, иначе - OrderItemActivity.
*/
class NoVKeybListener(val activity: KeyEvent.Callback?, val classId: Int) : KeyListener {
    /**
     * The AppCompatActivity form fixes classId at 0, so Back finishes that activity directly.
     */
    constructor(activity: AppCompatActivity) : this(activity, 0)

    override fun onKeyUp(view: View?, editable: Editable?, keycode: Int, kevent: KeyEvent?) = true
    override fun clearMetaKeyState(view: View?, content: Editable?, states: Int) {}
    override fun getInputType() = InputType.TYPE_NULL
    // Все нажатия поглощаются; по кнопке "назад" закрывается активити владельца.
    override fun onKeyDown(view: View?, editable: Editable?, keycode:Int, keyevent: KeyEvent) = when(keyevent.keyCode) {
        KeyEvent.KEYCODE_BACK -> run {
            when (classId) {
                0 -> (activity as AppCompatActivity).finish()
                // The widget's context must be an Activity; if it is not, or if classId does not
                // match the object's real type, the cast throws when Back is pressed.
                1 -> ((activity as RequisitesWidget).context as Activity).finish()
                else -> (activity as OrderItemActivity).finish()
            }
            true
        }
        else -> true
    }
    override fun onKeyOther(view: View?, editable: Editable?, keyevent: KeyEvent) = true
}
