/*
 * CategoriesWidget is a form field for choosing several categories of one table from a checklist
 * dialog. Its choices are loaded from the Properties rows whose ObjectID is empty for tableId.
 * Tapping the field or its end icon opens the dialog, where CategoriesAdapter keeps a check flag
 * per category. When the widget is enabled, OK turns the flags back into categories through set,
 * refreshes the text and notifies the selected listener. get and set exchange category ids with
 * the form.
 */
package ru.drarilix.multiversion.dbwidgets

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckedTextView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.widgets.DrariLixWidget
import ru.drarilix.common.widgets.OnBeforeSelectListener
import ru.drarilix.common.widgets.OnSelectedListener
import ru.drarilix.common.widgets.OutlinedFieldWidget
import ru.drarilix.multiversion.Globals

class CategoriesWidget : OutlinedFieldWidget, DrariLixWidget {
    private var mIsEnabled = false
    private var listenerChanged: OnSelectedListener? = null
    /**
     * set calls this with the raw collection it received; any exception is logged, not thrown.
     */
    var setter: ((Any) -> Unit)? = null
    var categories: List<Category> = listOf()

    /**
     * Stays -1 until init reads the attribute, and becomes 0 when attrs are given without that
     * attribute.
     */
    var tableId = -1

    class Category(val id: String, val descr: String) {
        /**
         * Equality compares only id, so `in` checks on Category lists match by id.
         */
        override fun equals(other: Any?) = other != null && other is Category && other.id == id
        override fun toString()          = descr
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Runs a new query on every access and yields one Category per distinct (PropertyID, Value)
     * pair, sorted by Value; an id stored with two values gives two entries.
     */
    private val allCategories: List<Category>
        get() {
            val result = ArrayList<Category>()
            val siGroupCode = "\n" +
                    "            SELECT PropertyID, Value\n" +
                    "            FROM Properties\n" +
                    "            WHERE TableID=" + tableId + " AND ObjectID = ''\n" +
                    "            GROUP BY PropertyID,Value\n" +
                    "            ORDER BY Value\n" +
                    "            "
            val cursor = Globals.CurrentDatabase!!.Database!!.rawQuery(siGroupCode, null)
            while (cursor.moveToNext()) {
                val id = cursor.getString(0)
                val ext = cursor.getString(1)
                result.add(Category(id,ext))
            }
            cursor.close()
            return result
        }

    override fun init(context: Context, attrs: AttributeSet?) {
        super.init(context, attrs)
        if (attrs != null) {
            context.obtainStyledAttributes(attrs, ru.drarilix.resources.R.styleable.DrariLix).apply {
                // index of the table code attribute in the DrariLix styleable
                tableId = getInt(ru.drarilix.resources.R.styleable.DrariLix_TableId, 0)
                recycle()
            }
        }
        // крестик
        bindingLayout.textEdit!!.setOnClickListener { onClick() }
        bindingLayout.layout.setEndIconOnClickListener { onClick() }

    }

    fun onClick() {
        val typedValue = TypedValue()
        var b1: MaterialAlertDialogBuilder? = null
        var b2: AlertDialog.Builder? = null
        // The Material builder is used when the theme resolves actionBarStyle, otherwise the
        // platform builder; only one of b1 and b2 is ever non-null.
        if (context.theme.resolveAttribute(R.attr.actionBarStyle, typedValue, true))
            b1 = MaterialAlertDialogBuilder(context)
        else
            b2 = AlertDialog.Builder(context)
        val adapter = CategoriesAdapter(this)
        b1?.setAdapter(adapter, null)
        b2?.setAdapter(adapter, null)
        // While the widget is disabled the dialog still opens, but OK changes nothing.
        val onClickListener = DialogInterface.OnClickListener { _, _ ->
            if (mIsEnabled) {
                // The flags are matched to a fresh query by position, e.g. flags [true, false,
                // true] over [A, B, C] give set([A, C]).
                val all = allCategories
                adapter.items.mapIndexed{ inx, value -> if (value as Boolean) all[inx] else null}.filterNotNull().also {
                    set(it)
                    updateValueText()
                    listenerChanged?.onSelected(this)
                }
            }
        }
        b1?.setPositiveButton(R.string.ok, onClickListener)
        b2?.setPositiveButton(R.string.ok, onClickListener)
        val dlg = b1?.create()
        dlg?.show()
        // If the Material builder was not used, b2 is shown directly.
        if (dlg == null) b2!!.show()
    }

    override fun get(): Collection<String> = categories.map { it.id }

    override fun set(value: Any?) {
        if (value is Collection<*>) {
            // The collection may hold ids or Category objects; unknown entries are dropped and the
            // result keeps allCategories order. For example, set(listOf("5")) keeps the category
            // whose id is "5". Values that are not collections are ignored.
            categories = allCategories.filter { it.id in value || it in value }
            try {
                setter?.invoke(value) // для вызова сеттера
            } catch (e: Exception) {
                Log.logError(e)
            }
            updateValueText()
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The text field and open button stay usable so the list can be viewed; only the clear
        // button and mIsEnabled follow the flag.
        bindingLayout.textEdit?.isEnabled        = true  // пусть всегда будет включено
        bindingLayout.buttonFieldOpen?.isEnabled = true
        bindingLayout.buttonFieldClear?.isEnabled = enabled
        mIsEnabled = enabled
    }

    override fun setError(error: String) {
        bindingLayout.layout.error     = error
        // A blank message clears the error state.
        bindingLayout.layout.isErrorEnabled = error.isNotBlank()
    }

    override fun setHint(hint: String) {
        bindingLayout.textEdit!!.hint = hint
    }

    fun setOnBeforeSelectListener(listener: OnBeforeSelectListener) {
        // This always throws, so no before-select listener can be registered.
        throw UnsupportedOperationException()
    }

    override fun setOnSelectedListener(listener: OnSelectedListener) {
        listenerChanged = listener
    }

    fun updateValueText() {
        // Category.toString returns descr, so the text lists names, not ids.
        bindingLayout.textEdit!!.setText(categories.joinToString(", "))
    }

    /** Every category with a check mark, items[i] tells whether allCategories[i] is chosen; a tap toggles it. */
    class CategoriesAdapter(owner: CategoriesWidget, val all: List<Category> = owner.allCategories) :
        ArrayAdapter<Any?>(owner.context, android.R.layout.simple_list_item_multiple_choice, android.R.id.text1, all.map<Category, Any?> { it in owner.categories }) {
        // This copy is the only state the OK handler reads; the adapter's own list of Booleans is
        // never updated.
        val items = ArrayList<Any?>(all.map { it in owner.categories })

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
            (super.getView(position, convertView, parent) as CheckedTextView).apply {
                // The backing items are Booleans, so the row text is replaced with the category
                // name.
                text = all[position].descr
                isChecked = items[position] as Boolean
                setOnClickListener { items[position] = !(items[position] as Boolean); isChecked = items[position] as Boolean }
            }
    }
}
