/*
 * A single BaseAdapter serves five kinds of lists, and the constructor that is called picks the
 * kind: menu buttons, combo-box values for a document requisite, external accounting systems,
 * client tasks, and printable document forms with copy counts. Each constructor fixes classId and
 * fills the loosely typed fields items, context and gsFilter. What those fields hold depends on
 * the mode. Every override switches on classId and casts the fields back to the types that mode
 * stored, so a field must never be read under the wrong mode. For the accounting-system mode the
 * list starts empty and is filled later through add().
 */
package ru.pelsatro.app

import android.content.Context
import android.database.DataSetObserver
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import com.huawei.hms.push.AgentSettings

import java.security.InvalidParameterException

import kotlin.collections.getDocumentField
import kotlin.enums.getIconTaskResId

import ru.drarilix.catalog.huawei.R
import ru.pelsatro.dbwidgets.TasksAdapterClickListener
import ru.drarilix.common.Log
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.DbObject
import ru.drarilix.multiversion.dbobjects.Requisite
import ru.drarilix.multiversion.dbobjects.RequisiteValue
import ru.drarilix.multiversion.dbwidgets.RequisitesWidget
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.DrariLixDocument
import ru.drarilix.multiversion.preferences.ConnectAccSystemActivity
import ru.drarilix.multiversion.preferences.AccSystemInfo
import ru.drarilix.multiversion.preferences.AccSystemsAdapterClickListener
import ru.drarilix.print.fr_driver.FRDriver
import ru.pelsatro.dbwidgets.ClientTasks
import ru.pelsatro.dbwidgets.Task
import ru.pelsatro.documents.BuyDocument54
import ru.pelsatro.documents.FormCountClickListener
import ru.pelsatro.documents.document.FormsItem
import ru.pelsatro.documents.pko.PKODocument54Parcelable
import ru.pelsatro.documents.saleorder.OrderDocument
import ru.pelsatro.documents.saleorder.SaleDocument
import ru.pelsatro.documents.saleorder.SaleOrderDocument

class ItemButtonAdapter : BaseAdapter {

    //0 - меню, 1 - реквизиты, 2 - внешние системы, 3 - задачи, 4 - формы документов
    @JvmField
    val classId: Int
    @JvmField
    var context: Any? = null
    @JvmField
    val items: Any?
    @JvmField
    val gsFilter: Any?

    constructor(context: Context?, items: Array<out MenuItem>?) : super() {
        classId = 0
        this.context = context
        this.items = items

        //Фильтр для задизебленных пунктов меню
        val cm = ColorMatrix(floatArrayOf(
            0.2f, 0.2f, 0.2f, 0f, 0f, 0.2f, 0.2f, 0.2f,
            0f, 0f, 0.2f, 0.2f, 0.2f, 0f, 0f, 0f, 0f, 0f, 1f, 0f
        ))
        // Each of the red, green and blue outputs becomes 0.2 times (R+G+B), and alpha is kept.
        // For example, pure red (255,0,0) turns into (51,51,51), a dark grey.
        gsFilter = ColorMatrixColorFilter(cm)
    }
    /*------------------------------------------------------------*/
    //Для задач
    constructor(context: Context, items: ClientTasks?, gsFilter: ((Task) -> Unit)?
    ) : super() {
        // Task mode keeps the task callback in gsFilter.
        classId = 3
        this.context = context
        this.items   = items
        this.gsFilter = gsFilter
    }
    /*------------------------------------------------------------*/
    //Для формs документов
    constructor(context: DrariLixContext, document: DrariLixDocument) : super() {
        classId = 4
        this.context = context
        // items and gsFilter grow in step, so the copy count at index i belongs to the form at
        // index i. getView and updateButtonSize depend on this.
        items = ArrayList<Any>()
        gsFilter = ArrayList<Any>()

        val db = context.db
        // Returns one row per printable form registered for this document's header id.
        val query = "SELECT DESCR FROM PrnForms WHERE ObjectId=" + document.headerTable.Id
        val cursor = db.rawQuery(query, null)
        var count: Int
        var name: String?
        while (cursor.moveToNext()) {
            name = cursor.getString(0)
            // Uses the copy count stored for this document and form name as the starting value on
            // the button.
            count = (this.context as DrariLixContext).dbParams.getPrinterFormCopyCount(document.
            headerTable.Id, name)
            (items as ArrayList<FormsItem>).add(FormsItem(name))
            (gsFilter as ArrayList<Int>).add(count)
        }
        // The cursor is closed only after the loop finishes normally.
        cursor.close()

        // Only these document types start out allowed to offer a receipt. The settings checked
        // below can only clear the flag and never set it.
        var canPrintCheck = document is PKODocument54Parcelable ||
                            document is SaleOrderDocument ||
                            document is BuyDocument54
        if (document is SaleDocument) {
            if (AgentSettings.getBooleanSetting( (this.context as DrariLixContext).db,
                "ЗапретПечатиЧекаИзРеализации" )) canPrintCheck = false
        }
        if (document is OrderDocument) {
            if (AgentSettings.getBooleanSetting( (this.context as DrariLixContext).db,
                "ЗапретПечатиЧекаИзЗаказа" )) canPrintCheck = false
        }
        if (document is BuyDocument54) {
            if (AgentSettings.getBooleanSetting( (this.context as DrariLixContext).db,
                "ЗапретПечатиЧекаИзПокупки" )) canPrintCheck = false
        }

        // The fiscal driver class name is read from the "Global" preferences under "FRDriver" and
        // created by reflection. The class needs a public constructor that takes a Context. Any
        // failure is logged and leaves driver null, and then no receipt row is added.
        if (canPrintCheck) {
            var driver: FRDriver? = null
            val globalSettings = (this.context as DrariLixContext).context.getSharedPreferences(
                "Global", Context.MODE_PRIVATE
            )
            val context1 = (this.context as DrariLixContext).context
            try {
                val frDriverClassName = globalSettings.getString("FRDriver", null)
                if (frDriverClassName != null) {
                    val classObj = Class.forName(frDriverClassName)
                    val constructor = classObj.getConstructor(Context::class.java)
                    driver = constructor.newInstance(context1) as FRDriver?
                }
            } catch (e: Exception) {
                Log.logError(e)
            }
            if (driver != null) {
                val checkName = (this.context as DrariLixContext).context.getString(R.string.buyerCheck) +
                        " (" + document.docInfo.Descr + ")"
                (items as ArrayList<FormsItem>).add(FormsItem(checkName).also {
                    // A receipt can be printed at most once. Once PrintedCheck is non-empty the
                    // row is shown disabled.
                    it.countMax = 1
                    it.enable = document.PrintedCheck.isEmpty() //Если чек распечатали одним документом, то
                })                                    //больше его не даем распечатывать
                // The receipt starts at 1 copy only if it is not yet printed and its saved count
                // is positive. For example, saved 3 and not printed gives 1; saved 0 gives 0.
                count = (this.context as DrariLixContext).dbParams.getPrinterFormCopyCount(document.
                headerTable.Id, checkName)
                (gsFilter as ArrayList<Int>).add(
                    if(document.PrintedCheck.isEmpty() && count > 0)
                        1
                    else
                        0
                )
            }
        }
    }
    /*------------------------------------------------------------*/
    //Диалог подключения внешних систем
    constructor(activity: ConnectAccSystemActivity?) : super() {
        // The list starts empty, and context stays null until the first add().
        classId = 2
        items = ArrayList<AccSystemInfo>()
        gsFilter = activity
    }
    /*------------------------------------------------------------*/
    //Реквизиты документа (комбобоксы)
    constructor(rw: RequisitesWidget, req: Requisite) : super() {
        // Requisite mode. gsFilter keeps the widget so views can be inflated from its context, and
        // context will hold the link id used in the query.
        classId = 1
        gsFilter = rw
        context = null
        items = ArrayList<RequisiteValue>()
        val sql: String
        var linkedId: String?
        var iProps = req.internalProps
        //Будем показывать значения справочника, соответствующие связанному с
        //данным реквизитом значению другого поля
        linkedId = rw.linkedValue
        // When the requisite depends on another field, the link id is read from that field of the
        // linked object and replaces the widget's own linkedValue.
        val linkedField = iProps.fieldId
        if (linkedField != null && !linkedField.isEmpty()) {
            val linkedObj = rw.linkedObject
            if (linkedObj != null) {
                linkedId = null
                val value = getDocumentField(linkedObj, linkedField)
                // Only a DbObject value gives a usable id. Any other value leaves linkedId null,
                // and the constructor then returns with an empty list.
                if ((value != null) && (value is DbObject)) linkedId = value.Id
                if (linkedId == null || linkedId == context) return
            }
        }
        // A null link is bound as an empty string so that the query always gets a non-null second
        // parameter.
        context   = if (linkedId == null) "" else linkedId
        sql = """    SELECT ID,DESCR,Link
    FROM ReqValues
    WHERE Requisite=?1 AND Link=?2
"""
        (items as ArrayList<RequisiteValue>).clear()
        // ?1 is bound to the requisite id and ?2 to the link id kept in context.
        val cursor = Globals.CurrentDatabase.Database!!.rawQuery(sql,
            arrayOf(req.Id, context as String))
        while (cursor.moveToNext()) {
            (items as ArrayList<RequisiteValue>).add(RequisiteValue(
                cursor.getString(0),
                cursor.getString(1).replace('\u000B', '\n'), linkedField,
                cursor.getString(2)))
        }
        cursor.close()
    }
    /*------------------------------------------------------------*/
    //Реквизиты не отслеживают наблюдателей
    private fun registerDataSetObserverRequisitesWidgetReqAdapter(observer: DataSetObserver) {
    }
    /*------------------------------------------------------------*/
    private fun unregisterDataSetObserverRequisitesWidgetReqAdapter(observer: DataSetObserver) {
    }
    /*------------------------------------------------------------*/
    override fun getCount(): Int {
        // Only the menu mode allows a null items array, which counts as 0. The other modes cast
        // without a null check.
        return when (classId) {
            //Меню
            0 -> (items as Array<MenuItem>?)?.size ?: 0
            //Задачи
            3 -> (items as ClientTasks).tasks.size
            else -> (items as ArrayList<*>).size
        }
    }
    /*------------------------------------------------------------*/
    override fun getItem(position: Int): Any? {
        // Mode 2 goes through getAccSystemInfo, which throws InvalidParameterException when the
        // position is out of range. The other modes throw the collection's own index exception.
        return when (classId) {
            //Меню
            0 -> (items as Array<MenuItem>)[position]
            //Реквизиты документа
            1 -> (items as ArrayList<RequisiteValue>)[position]
            //Диалог подключения внешних систем
            2 -> getAccSystemInfo(position)
            //Задачи
            3 -> (items as ClientTasks).tasks[position]
            //Формы документов
            else -> (items as ArrayList<FormsItem>)[position]
        }
    }
    /*------------------------------------------------------------*/
    override fun getItemId(position: Int): Long {
        // Only menu items have real ids, taken from MenuItem.itemId. Every other mode reports 0.
        return when (classId) {
            //Меню
            0 -> (items as Array<MenuItem>)[position].itemId.toLong()
            else -> 0
        }
    }
    /*------------------------------------------------------------*/
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return when (classId) {
            //Меню
            0 -> {
                // A recycled view is reused, and a new one is inflated only when none is passed
                // in.
                val vi = convertView ?: LayoutInflater.from(context as Context).inflate(
                    R.layout.item_button, parent, false)

                val item = (items as Array<MenuItem>)[position]
                // The MenuItem is stored on the view so that code holding the view can find the
                // item it shows.
                vi.setTag(R.id.view_tag_item, item)

                val imageView = vi.findViewById<ImageView>(R.id.imageIcon)
                // The filter must be cleared for enabled items, because a recycled view may still
                // carry the grey filter from a disabled item.
                if (item.isEnabled) {
                    imageView.clearColorFilter()
                } else {
                    imageView.setColorFilter(gsFilter as ColorMatrixColorFilter)
                }
                imageView.setImageDrawable(item.icon)

                var textView = vi.findViewById<TextView>(R.id.textLabel)
                textView.text = item.title

                //Тут отображаем входящие в это меню задания
                textView = vi.findViewById(R.id.menu_value)
                // The menu_value view is optional in the layout. Where it exists, every item must
                // be a DrariLixMenuItem, or the cast throws. A count is shown only when it is above
                // zero.
                if (textView != null) {
                    val value = (item as DrariLixMenuItem).value
                    if (value != null && value > 0) {
                        textView.text = value.toString()
                        textView.visibility = View.VISIBLE
                    } else {
                        textView.visibility = View.GONE
                    }
                }

                vi
            }
            //Реквизиты документа (комбобоксы)
            1 -> {
                var view = convertView
                val rValue = (items as ArrayList<RequisiteValue>)[position]
                if (view == null) {
                    val inflater = (gsFilter as RequisitesWidget).context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    view = inflater.inflate(R.layout.list_item_single_choice_3, parent, false)
                }
                val tvDescr = view as TextView
                tvDescr.text = rValue.descr
                // Multi-line mode is needed because the descriptions may contain the newlines
                // added in the constructor.
                tvDescr.isSingleLine = false
                view
            }
            //Диалог подключения внешних систем
            2 -> {
                val vi: View
                val item = getAccSystemInfo(position)
                val activity: ConnectAccSystemActivity = gsFilter as ConnectAccSystemActivity
                // Unlike the other modes, this one ignores convertView and always inflates a fresh
                // row without a parent.
                vi = activity.layoutInflater.inflate(R.layout.two_line_single_choice_list_item, null) as ViewGroup
                val agentNameView = vi.findViewById<TextView>(android.R.id.text1)
                val descrView  = vi.findViewById<TextView>(android.R.id.text2)
                val radioBtn   = vi.findViewById<RadioButton>(R.id.check)
                agentNameView.text = item.agentName
                descrView.text     = item.descr
                // The radio button is checked only for the item that equals context. add() sets
                // context to the first system added.
                radioBtn.isChecked = getItem(position) == context
                // The last argument tells the listener apart: 0 for a click on the row, 1 for a
                // click on the radio button.
                vi.setOnClickListener(AccSystemsAdapterClickListener(this, position, activity, 0))
                radioBtn.setOnClickListener(AccSystemsAdapterClickListener(this, position, activity, 1))
                vi
            }
            //Задачи
            3 -> {
                val vi = convertView ?: LayoutInflater.from(context as Context).inflate(
                    R.layout.task_task, parent, false)
                val task = (items as ClientTasks).tasks[position]
                var imageView = vi.findViewById<ImageView>(R.id.imageIcon)
                // The icon resource is chosen from the task's type and extra.
                imageView.setImageResource(getIconTaskResId(task.type, task.extra))
                val textView = vi.findViewById<TextView>(R.id.textDescr)
                textView.text = task.descr.replace("\u000B", "\n")
                val color = task.color
                // The stored color has no alpha, so full opacity is ORed in. For example,
                // 0x00FF0000 becomes 0xFFFF0000. A value of 0 leaves the current text color as it
                // is.
                if (color != 0) textView.setTextColor(0xff000000.toInt() or color)
                vi.setOnClickListener(TasksAdapterClickListener(this, 0, task))
                vi
            }
            //Формы документов
            else -> {
                val item = (items as ArrayList<FormsItem>)[position]
                val vi = convertView ?: LayoutInflater.from((context as DrariLixContext).context).inflate(
                    R.layout.print_dialog_item_54, parent, false)
                val nameView = vi.findViewById<TextView>(R.id.textName)
                val name = item.name
                // A disabled item, meaning a receipt already printed, gets the "printed" suffix
                // after its name.
                nameView.text = if (!item.enable)
                    name + vi.context.resources.getString(R.string.printed)
                else
                    name
                val button = vi.findViewById<Button>(R.id.buttonUp)
                // The copy count comes from the list kept parallel to items.
                updateButtonSize(button, (gsFilter as ArrayList<Int>)[position], item.enable)
                button.setOnClickListener(FormCountClickListener(this, position, item, button, 0))
                vi
            }
        }
    }
    /*------------------------------------------------------------*/
    override fun isEnabled(position: Int): Boolean =
        when (classId) {
            //Меню
            0 -> (items as Array<MenuItem>)[position].isEnabled
            else -> super.isEnabled(position)
        }
    /*------------------------------------------------------------*/
    override fun areAllItemsEnabled(): Boolean =
        when (classId) {
            //Меню
            0 -> false
            else -> super.areAllItemsEnabled()
        }
    /*------------------------------------------------------------*/
    //Реквизиты документа (комбобоксы)
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Other modes fall back to BaseAdapter, whose drop-down view comes from getView.
        if (classId != 1) return super.getDropDownView(position, convertView, parent)
        var convertView = convertView
        val item = (items as ArrayList<RequisiteValue>)[position].descr

        //   Загрузка макета ресурса из макета, определенного в файле XML.
        //  Этот макет будет использоваться для каждой строки
        if (convertView == null) {
            // The inflater comes from the global context here, while getView uses the widget's
            // context.
            val inflater = Globals.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false)
        }
        (convertView as TextView).text = item
        return convertView
    }
    /*------------------------------------------------------------*/
    fun getAccSystemInfo(position: Int): AccSystemInfo {
        val sysInfoList = items as ArrayList<AccSystemInfo>
        // An out-of-range position throws InvalidParameterException, including on an empty list.
        if (position !in sysInfoList.indices) throw InvalidParameterException()
        return sysInfoList[position]
    }
    /*------------------------------------------------------------*/
    fun add(item: AccSystemInfo) {
        // проверяем на существование в списке
        val sysInfoList = items as ArrayList<AccSystemInfo>
        for (info2 in sysInfoList) {
            // An item already in the list, whether the same object or equal to one, is ignored, so
            // duplicates never appear.
            if (info2 === item || info2 == item) return
        }
        // The first system added becomes the current selection that getView marks with the radio
        // button.
        if (sysInfoList.size == 0) this.context = item
        sysInfoList.add(item)
    }
    /*------------------------------------------------------------*/
    //Реквизиты документа (комбобоксы)
    override fun getViewTypeCount(): Int {
        return when (classId) {
            // Requisite rows all use one layout, so a single view type is enough for recycling.
            1 -> 1
            else -> super.getViewTypeCount()
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (classId) {
            1 -> 0
            else -> super.getItemViewType(position)
        }
    }

    override fun hasStableIds(): Boolean {
        return when (classId) {
            1 -> false
            else -> super.hasStableIds()
        }
    }

    override fun isEmpty(): Boolean {
        return when (classId) {
            // Checks the requisite list directly, so a constructor that returned early shows as
            // empty.
            1 -> (items as ArrayList<RequisiteValue>).size == 0
            else -> super.isEmpty()
        }
    }

    override fun registerDataSetObserver(observer: DataSetObserver?) {
        when (classId) {
            // The requisite mode never keeps observers, so notifyDataSetChanged reaches no
            // registered view in that mode.
            1 -> observer?.let { registerDataSetObserverRequisitesWidgetReqAdapter(it) }
            else -> super.registerDataSetObserver(observer)
        }
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver?) {
        when (classId) {
            1 -> observer?.let {  unregisterDataSetObserverRequisitesWidgetReqAdapter(it) }
            else -> super.unregisterDataSetObserver(observer)
        }
    }
    /*------------------------------------------------------------*/
    fun updateButtonSize(button: Button, count: Int, enabled: Boolean) {
        // The button shows the count and a short "copies" label. For example, a count of 2 shows
        // the number 2 followed by that label.
        val copiesShort = (context as DrariLixContext).context.getString(R.string.copiesShort)
        button.text = "$count $copiesShort"
        // A disabled row, meaning a receipt already printed, gets the blocked background and stops
        // taking clicks. Its text color is left as it was.
        if (!enabled) {
            button.setBackgroundResource(R.drawable.button_block)
            button.isEnabled = false
        }
        else {
            button.isEnabled = true
            // An enabled form set to 0 copies is marked with the error background. Any positive
            // count gets the normal background.
            if (count == 0) {
                button.setBackgroundResource(R.drawable.button_error)
                button.setTextColor(Color.WHITE)
            }
            else {
                button.setBackgroundResource(R.drawable.button_normal)
                button.setTextColor(Color.WHITE)
            }
        }

    }

}
