package ru.belrorex.documents.orderitem

import android.app.Activity
import androidx.lifecycle.Observer
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.documents.DrariLixContext

/** A new unit: the rest field's title names it ("Presence, unit") and the rest is shown in it. */
class RestUnitObserver(
    private val contextDrariLix: DrariLixContext,
    private val editText: TextInputEditText,
    private val model: OrderItemActivity2Model,
    private val layout: TextInputLayout,
    private val activity: Activity,
    private val classId: Int
) : Observer<GoodUnit?> {
    override fun onChanged(value: GoodUnit?) {
        layout.hint = activity.getString(R.string.labelPresence) + ", " + value
        updateRestWidget(contextDrariLix, editText, model)
    }
}
