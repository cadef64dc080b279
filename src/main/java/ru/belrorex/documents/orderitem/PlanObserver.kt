package ru.belrorex.documents.orderitem

import android.app.Activity
import androidx.lifecycle.Observer
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.dbobjects.GoodUnit

/** A new unit: the plan field's title names it ("Plan, unit") and the plan is counted in it. */
class PlanObserver(
    private val editText: TextInputEditText,
    private val model: OrderItemActivity2Model,
    private val layout: TextInputLayout,
    private val activity: Activity,
    private val classId: Int
) : Observer<GoodUnit?> {
    override fun onChanged(value: GoodUnit?) {
        layout.hint = activity.getString(R.string.labelPlan) + ", " + value
        editText.setText(model.getPlan())
    }
}
