/*
 * A text field that shows a WayPoint's description. Once Bind ties it to a field of another
 * object, it writes every value set back into that field through a FieldSetter. Tapping the text
 * or the end icon goes to the shared clickListener, which opens the client picker with receiver
 * attached, and the clear button puts in an empty point.
 */
package ru.drarilix.multiversion

import android.content.Context
import android.util.AttributeSet
import java.lang.reflect.Field
import ru.drarilix.common.Log
import ru.drarilix.common.widgets.DrariLixWidget
import ru.drarilix.common.widgets.OnBeforeSelectListener
import ru.drarilix.common.widgets.OnSelectedListener
import ru.drarilix.common.widgets.OutlinedFieldWidget
import ru.drarilix.multiversion.dbobjects.DbObject
import ru.belrorex.app.ReportViewerResultReceiver

open class WayPointWidget(context: Context, attr: AttributeSet) : OutlinedFieldWidget(context, attr), DrariLixWidget {

    var SelectListener: OnSelectedListener? = null
    var Client: WayPoint? = null
    var setter: FieldSetter? = null
    val receiver = ReportViewerResultReceiver(this, 1)
    val clickListener = WayPointWidgetClickListener(this, 3)

    @Throws(IllegalAccessException::class)
    fun Bind(instance: Any, field: Field) {
        // The setter comes first, then set runs with the field's current value, so the widget
        // shows that value and writes it back unchanged.
        setter = FieldSetter(field, instance)
        set(field[instance])
    }

    override fun init(context: Context, attr: AttributeSet?) {
        super.init(context, attr)
        bindingLayout.textEdit.setOnClickListener(WayPointWidgetClickListener(this, 0))
        bindingLayout.layout.setEndIconOnClickListener(WayPointWidgetClickListener(this, 1))
        bindingLayout.buttonFieldClear.setOnClickListener(WayPointWidgetClickListener(this, 2))
    }

    override fun set(obj: Any?) {
        // Any value other than a WayPoint or null throws ClassCastException here, before the field
        // is written.
        Client = obj as WayPoint?
        if (setter != null) {
            try {
                setter!!.invoke(obj)
            } catch (e: Exception) {
                Log.logError(e)
            }
        }
        if (Client == null) {
            bindingLayout.textEdit.setText("");
        } else {
            bindingLayout.textEdit.setText((Client as DbObject?)!!.Descr)
        }
    }

    override fun setError(error: String) {
        bindingLayout.layout.error = error
        // The error is shown only when the text has a non-whitespace character, so "" or "  "
        // turns it off.
        bindingLayout.layout.isErrorEnabled = error.all { Character.isWhitespace(it) } == false
    }

    override fun setHint(value: String) {
        bindingLayout.textEdit.hint = value
    }

    fun setOnBeforeSelectListener(beforewListener: OnBeforeSelectListener) {
        throw UnsupportedOperationException()
    }

    override fun setOnSelectedListener(selectedListener: OnSelectedListener) {
        SelectListener = selectedListener
    }

    override fun get(): WayPoint? {
        return Client
    }
}
