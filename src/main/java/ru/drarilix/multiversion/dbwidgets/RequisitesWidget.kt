/*
 * Shows one editable row for each requisite that the Requisites table lists for the current table
 * id, and keeps a map from each requisite to its value. set and Bind load the map through
 * CodecLookup.deserialize. createWidgets rebuilds every row from a database query, and
 * updateWidgets copies map values into the rows, finding each row by its tag. When a row's value
 * changes, its listener stores a new RequisiteValue in the map, then reqToBindField passes the
 * serialized map to setter, and only then is the outer listener told. Every query path
 * dereferences Globals.CurrentDatabase and its Database with !!, so both must be present before a
 * table id is set or the view is constructed.
 */
package ru.drarilix.multiversion.dbwidgets

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.InputType
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView

import com.huawei.hms.core.aidl.CodecLookup

import java.lang.reflect.Field

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Formatter
import ru.drarilix.common.Log
import ru.drarilix.common.widgets.DrariLixWidget
import ru.drarilix.common.widgets.OnBeforeSelectListener
import ru.drarilix.common.widgets.OnSelectedListener
import ru.drarilix.common.widgets.OutlinedComboBoxWidget
import ru.drarilix.common.widgets.OutlinedTextWidget
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.DbObject
import ru.drarilix.multiversion.dbobjects.Requisite
import ru.drarilix.multiversion.dbobjects.RequisiteValue
import ru.drarilix.resources.R.styleable
import ru.pelsatro.app.ItemButtonAdapter
import ru.belrorex.documents.orderitem.NoVKeybListener

/**
 * The values map is what get() serializes; the row views only mirror it, and their listeners write
 * back into it.
 */
class RequisitesWidget : LinearLayout, DrariLixWidget {
    // ** -- Fields -- **

    private var tableIdValue: Int = 0

    /**
     * Assigning this rebuilds the rows for the new table at once. values is not cleared here, so
     * entries added for earlier tables stay in the map and in get().
     */
    var tableID: Int
        get() = tableIdValue
        set(value) {
            // The backing field must hold the new id before createWidgets runs, because the query
            // reads it through tableID.
            tableIdValue = value
            createWidgets()
        }

    var linkedValue: String? = null
        set(value) {
            field = value
            // The rows are rebuilt first so that updateWidgets finds views, by tag, to copy the
            // map values into.
            createWidgets()
            updateWidgets()
        }

    /**
     * Receives the serialized map after every accepted change; Bind points it at a reflected
     * field. When it is null, changes stay only in the map.
     */
    var setter: ((Any?) -> Any?)? = null
    /**
     * A single outer listener, notified with this widget only after a row's new value has been
     * stored and written back.
     */
    private var SelectListener: OnSelectedListener? = null
    /**
     * Passed to getDocumentField for read-only rows (type 9) in updateWidgets, and to
     * CodecLookup.updateDefaultValues.
     */
    var linkedObject: Any? = null


    /**
     * Read only while number rows (type 2) are built, so it must be set before createWidgets runs
     * to take effect; the layout attribute sets it before the first build.
     */
    var disableKeyboardOnNumbers: Boolean = false

    /**
     * Receives focus changes of text, number and scanner rows, with the row widget passed as the
     * view, not its inner edit field.
     */
    var listenerItemFocusChange: View.OnFocusChangeListener? = null

    /**
     * Focuses the touched view and shows its cursor, then returns true, which consumes the touch
     * so the view's own touch handling does not run. The cast throws ClassCastException unless the
     * view is an EditText.
     */
    private val onKeybDisabledCtrlTouch = object : View.OnTouchListener{
        override fun onTouch(p0: View?, p1: MotionEvent?): Boolean {
            p0!!.requestFocus()
            (p0 as EditText).isCursorVisible = true
            return true
        }
    }
    /**
     * Shared by every number row built while disableKeyboardOnNumbers is true.
     */
    private val noVKeybListener = NoVKeybListener(this, 1)


    /**
     * Each query builds new Requisite instances and looks them up here, so finding an entry relies
     * on Requisite's equals and hashCode.
     */
    private val values = hashMapOf<Requisite, RequisiteValue>()


    /**
     * Serializes the whole map, including the empty entries that createWidgets adds for rows not
     * yet filled.
     */
    override fun get(): String = CodecLookup.serialize(values)

    /**
     * Replaces the whole map. On null the map stays empty and no refresh runs, so the rows keep
     * their old contents. Any other value is cast to String, and a non-String throws
     * ClassCastException. setter is not called here.
     */
    override fun set(NewValue: Any?) {
        values.clear()
        if (NewValue == null)
            return
        values.putAll(CodecLookup.deserialize(Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!, NewValue as String))
        updateWidgets()
    }

    /**
     * Reaches only two levels down. For example, the CheckBox inside a flag row's LinearLayout is
     * updated, and anything nested deeper is left to the child itself.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // children and their direct children follow this widget
        for (i in 0 until childCount) {
            val child = getChildAt(i)!!
            child.isEnabled = enabled
            if (child is ViewGroup)
                for (j in 0 until child.childCount)
                    child.getChildAt(j).isEnabled = enabled
        }
    }

    override fun setOnSelectedListener(listener: OnSelectedListener) {
        // Only one listener is kept; a later call replaces the earlier one.
        SelectListener = listener
    }

    fun setOnBeforeSelectListener(listener: OnBeforeSelectListener) {
        throw UnsupportedOperationException()
    }

    override fun setError(s: String?) {
    }

    override fun setHint(s: String) {
    }

    fun setOnItemFocusChangeListener(listener: View.OnFocusChangeListener?) {
        listenerItemFocusChange = listener
    }

    // Binds the widget value to a field of the given object
    fun Bind(o: Any?, field: Field) {
        // Whenever a value changes, the serialized map is written back into the field on o. The
        // field is read once to load the map, and the rows are then rebuilt so they pick up those
        // values; the rebuilt lists get their values to pick from.
        setter = { field.set(o, it) }
        set(field.get(o))
        createWidgets()
        updateWidgets()
    }

    /**
     * Does nothing before Bind or while setter is null. Any exception from the setter, such as a
     * reflection failure in field.set, is logged and not rethrown, so the new value stays in the
     * map even when the write fails.
     */
    private fun reqToBindField() {
        val tempSetter = setter
        if (tempSetter != null) {
            try {
                tempSetter(get())
            } catch (e: Exception) {
                Log.logError(e)
            }
        }
    }

    // ** -- Construction -- **

    constructor(context: Context) : super(context) {
        // Both constructors end in initAttributes, which builds the rows, so the database must
        // already be available when the view is created or inflated.
        initAttributes(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?)
            : super(context, attrs) {
        initAttributes(context, attrs)
    }

    // ** -- initAttributes -- **

    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, styleable.DrariLix)
            // Writes the backing field directly, so the tableID setter's rebuild does not run
            // here; the single build happens at the end of initAttributes.
            tableIdValue = a.getInt(styleable.DrariLix_TableId, 0)
            disableKeyboardOnNumbers = a.getBoolean(styleable.DrariLix_DisableKeyboardOnNumbers, false)
            a.recycle()
        }

        orientation = VERTICAL
        createWidgets()
    }

    // dataType: 0 - list, 1 - text, 2 - number, 3 - flag, 4 - date and time,
    // 5..8 - scanned code, 9 - read-only text
    fun createWidgets() {
        // Discards every row and its listeners. Any text in a row that has not yet reached the map
        // through that row's listener is lost.
        removeAllViews()

        // tableID is an Int, so only digits are put into the SQL text.
        val query =
            "SELECT ID, DESCR, TableID, FieldID, DataType, Required\n" +
                    "FROM Requisites\n" +
                    "WHERE TableID=$tableID"

        // A pool of view ids, with _i counting how many are used. Date rows assign two ids, list,
        // text and number rows count one without assigning it, and the other types use none.
        // Example with five ids and rows list, text, date: _i goes 0, 1, 2, the date row takes
        // idOrder[2] and idOrder[3], and _i ends at 4.
        val idOrder = context.resources.getIntArray(R.array.ids_req)
        val scale = context.resources.displayMetrics.density

        val cursor = Globals.CurrentDatabase!!.Database!!.rawQuery(query, null)
        var _i = 0
        while (cursor.moveToNext()) {
            // Stops at the first row that finds the pool used up, even if that row needs no id;
            // the rows after it are not built.
            if (_i >= idOrder.size) {
                Log.logError("No more free ids")
                break
            }

            val requis = Requisite(
                Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!,
                cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3),
                cursor.getInt(4), cursor.getInt(5) > 0
            )

            // Every row reached here gets an entry, empty if new. After this, each of these
            // requisites has a key in the map.
            if (!values.containsKey(requis))
                // An entry with an empty id counts as unfilled in checkRequiredFields, except for
                // flag rows.
                values[requis] = RequisiteValue("", "", null, null)

            val layout_params = LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layout_params.gravity = Gravity.CENTER_VERTICAL
            // 8 dp in pixels; at density 2.0 this is 16 px.
            layout_params.bottomMargin = Math.round(8 * scale)

            if (requis.internalProps.dataType == 0) {
                val combo = OutlinedComboBoxWidget(context)
                combo.isEnabled = isEnabled
                combo.layoutParams = layout_params
                // The tag is what updateWidgets and checkRequiredFields use with findViewWithTag;
                // if two requisites shared an Id, both lookups would return the first matching
                // view.
                combo.tag = requis.Id
                combo.title = requis.Descr
                // The map entry is replaced before the comparison, so it is overwritten even when
                // the value is equal; only the write-back and the notification are skipped. A list
                // row gets neither its value nor its adapter here; updateWidgets supplies both.
                combo.setOnSelectedListener(OnSelectedListener controlOnSelectedListener@{
                    val curValue = values[requis]
                    values[requis] = combo.get() as RequisiteValue
                    if (curValue == values[requis]) {
                        return@controlOnSelectedListener
                    }
                    reqToBindField()
                    SelectListener?.onSelected(this)
                })
                addView(combo)
                ++_i
            } else if (requis.internalProps.dataType == 1) {
                val text = OutlinedTextWidget(context)
                text.layoutParams = layout_params
                text.isEnabled = isEnabled
                text.bindingLayout.textEdit.setSingleLine()
                text.tag = requis.Id
                text.title = requis.Descr
                text.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                    listenerItemFocusChange?.onFocusChange(text, hasFocus)
                }

                val v = values[requis]
                // The stored id is shown before the change listener is attached.
                if(v != null) text.set(v.id)

                text.setOnSelectedListener(OnSelectedListener {
                    it as OutlinedTextWidget
                    // Tabs and newlines become spaces, so "a\tb\nc" is stored as "a b c", as both
                    // the id and the description.
                    val value = it.get().replace('\t', ' ').replace('\n', ' ')
                    val curValue = values[requis]

                    // An unchanged id means no new entry, no write-back and no notification.
                    if(curValue != null && curValue.id == value) {
                        return@OnSelectedListener
                    }
                    values[requis] = RequisiteValue(value, value, null, null)

                    reqToBindField()
                    SelectListener?.onSelected(this)
                })
                addView(text)
                ++_i
            } else if (requis.internalProps.dataType == 2) {
                val text = OutlinedTextWidget(context)
                text.layoutParams = layout_params
                text.isEnabled = isEnabled
                text.tag = requis.Id
                text.title = requis.Descr
                text.bindingLayout.textEdit.setSingleLine()
                text.inputType = (InputType.TYPE_CLASS_NUMBER or
                        InputType.TYPE_NUMBER_FLAG_DECIMAL or
                        InputType.TYPE_NUMBER_FLAG_SIGNED)

                text.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                    listenerItemFocusChange?.onFocusChange(text, hasFocus)
                }

                val v = values[requis]
                if(v != null) text.set(v.id)

                text.setOnSelectedListener(OnSelectedListener{
                    it as OutlinedTextWidget
                    // A decimal comma becomes a dot, so "3,5" is stored as "3.5". Only the comma
                    // is rewritten; the text is not checked as a number here.
                    val value = it.get().replace(',', '.')
                    val curValue = values[requis]

                    if(curValue != null && curValue.id == value) {
                        return@OnSelectedListener
                    }
                    values[requis] = RequisiteValue(value, value, null, null)

                    reqToBindField()
                    SelectListener?.onSelected(this)
                })

                // Without this flag, number rows keep the default touch and key handling.
                if(disableKeyboardOnNumbers) {
                    text.setOnTouchListener(onKeybDisabledCtrlTouch)
                    text.keyListener = noVKeybListener
                }
                addView(text)
                ++_i
            } else if (requis.internalProps.dataType == 3) {
                // The tag goes on this horizontal container, and updateWidgets expects the
                // checkbox at child index 1, cast to CheckBox; changing the order of addView calls
                // would break that.
                val boolV = LinearLayout(context)
                boolV.orientation = LinearLayout.HORIZONTAL
                boolV.layoutParams = layout_params

                val boolReadOnly = TextView(context)
                boolReadOnly.text = requis.Descr

                val boolV2 = CheckBoxWidget(context, null, 0)
                boolV2.setter = null
                boolV2.onSelectedListener = null
                boolV2.isEnabled = isEnabled

                boolV.tag = requis.Id

                val v = values[requis]
                // Checked only when the stored id is exactly "1", so a fresh empty entry shows
                // unchecked.
                if(v != null) boolV2.setChecked(v.id == "1")

                boolV2.setOnSelectedListener(OnSelectedListener{

                    // Stores "1" or "0" as both the id and the description. Unlike text rows,
                    // there is no equality check, so every event writes back and notifies.
                    val value = if((it as CheckBoxWidget).isChecked) "1" else "0"
                    val valueVirual = if(it.isChecked) "1" else "0"
                    values[requis] = RequisiteValue(value, valueVirual, null, null)

                    reqToBindField()
                    SelectListener?.onSelected(this)
                })
                boolV.addView(boolReadOnly)
                boolV.addView(boolV2)
                addView(boolV)
            } else if (requis.internalProps.dataType == 4) {
                // date and time fields take two ids
                if (_i + 1 >= idOrder.size) {
                    Log.logError("No more ids")
                    break
                }
                val dateId = idOrder[_i]
                val timeId = idOrder[_i + 1]
                _i += 2

                val date = DateTimeWidget(context)

                // The ids go on the inner date and time edit fields, not on the row; the row is
                // still found by its tag.
                date.binding.dateField.bindingLayout.textEdit.id = dateId
                date.binding.timeField.bindingLayout.textEdit.id = timeId

                date.isEnabled = isEnabled
                date.tag = requis.Id
                date.setTitle(requis.Descr)
                date.layoutParams = layout_params

                val v = values[requis]

                // A fresh entry has an empty id, and in that case the date widget is left as it
                // is.
                if(v != null && v.id.isNotEmpty()) {
                    date.set(Formatter.ServerDateToDateTime(v.id))
                }

                date.setOnSelectedListener(OnSelectedListener{
                    it as DateTimeWidget
                    // The id is stored in server format, and the description is formatted for
                    // display from the same date.
                    val value: String = Formatter.DateTimeToServerString(it.get())
                    val valueVirual = Formatter.formatDateTime(context, it.get())

                    values[requis] = RequisiteValue(value, valueVirual, null, null)

                    reqToBindField()
                    SelectListener?.onSelected(this)
                })
                addView(date)
            } else if (requis.internalProps.dataType >= 5
                    && requis.internalProps.dataType <= 8) {
                val type = ScannerWidget(context)
                type.layoutParams = layout_params
                type.tag = requis.Id
                type.setTitle(requis.Descr)

                // 5 and 6 turn off keyboard entry and 7 and 8 turn it on; the odd values 5 and 7
                // scan once, while 6 and 8 keep scanning.
                when(requis.internalProps.dataType) {
                    5 -> {
                        type.setKeyboardEditable(false)
                        type.singleScan = true
                    }
                    6 -> {
                        type.setKeyboardEditable(false)
                        type.singleScan = false
                    }
                    7 -> {
                        type.setKeyboardEditable(true)
                        type.singleScan = true
                    }
                    8 -> {
                        type.setKeyboardEditable(true)
                        type.singleScan = false
                    }
                }

                type.isEnabled = isEnabled
                type.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                    listenerItemFocusChange?.onFocusChange(type, hasFocus)
                }

                val v = values[requis]
                if(v != null) type.set(v.id)

                type.setOnSelectedListener(OnSelectedListener {
                    it as ScannerWidget
                    // The scanner's value is stored as a string in both fields, with no equality
                    // check before the write-back.
                    val value: String = it.get().toString()
                    val valueVirual = it.get().toString()

                    values[requis] = RequisiteValue(value, valueVirual, null, null)
                    reqToBindField()
                    SelectListener?.onSelected(this)
                })

                addView(type)
            } else if (requis.internalProps.dataType == 9) {
                // A read-only row. No listener writes to the map from it; its text is "Descr: "
                // followed by rendered HTML, and LinkMovementMethod makes links in that HTML
                // clickable.
                val text = TextView(context)
                text.tag = requis.Id

                val dstLayoutParams = TableRow.LayoutParams()
                dstLayoutParams.gravity = Gravity.START
                dstLayoutParams.width = LayoutParams.MATCH_PARENT
                dstLayoutParams.height = LayoutParams.WRAP_CONTENT
                dstLayoutParams.span = 2
                dstLayoutParams.weight = 1f
                dstLayoutParams.topMargin = Math.round(4 * scale)
                dstLayoutParams.bottomMargin = Math.round(4 * scale)
                text.layoutParams = dstLayoutParams
                text.setSingleLine(false)
                text.setHorizontallyScrolling(false)
                text.ellipsize = null
                text.movementMethod = LinkMovementMethod.getInstance()

                val v = values[requis]
                var descr = ""
                // At build time the text comes from the map's description. updateWidgets replaces
                // it with a default value that it looks up.
                if(v != null) descr = v.descr
                text.text = "${requis.Descr}: "

                // The flags overload of fromHtml exists from API 24; older systems use the
                // one-argument form.
                if(Build.VERSION.SDK_INT >= 24) text.append(Html.fromHtml(descr, Html.FROM_HTML_MODE_LEGACY))
                else text.append(Html.fromHtml(descr))

                addView(text)
            }
        }
        cursor.close()
    }

    /**
     * Reruns the same query and updates only rows it can find by tag, so rows that were never
     * built are skipped. A view is set only when its content differs from the map; a missing entry
     * clears it.
     */
    private fun updateWidgets() {
        val query = "SELECT ID,DESCR,TableID,FieldID,DataType,Required\n" +
                "FROM Requisites\n" +
                "WHERE TableID=$tableID"
        val cursor = Globals.CurrentDatabase!!.Database!!.rawQuery(query, null)
        while (cursor.moveToNext()) {
            val requis = Requisite(
                Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!,
                cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3),
                cursor.getInt(4), cursor.getInt(5) > 0
            )

            // A local alias that shadows the property for the rest of the loop body.
            val values = values

            if (requis.internalProps.dataType == 0) {
                val combo = findViewWithTag<OutlinedComboBoxWidget>(requis.Id)
                if (combo != null) {
                    combo.isEnabled = isEnabled
                    // A new ItemButtonAdapter is assigned on every refresh, and this is the only
                    // place in the class where list rows get one.
                    combo.itemsAdapter = ItemButtonAdapter(this, requis)
                    val target = values[requis]
                    if (target == null) {
                        combo.set(null)
                    } else if(target != combo.get()) {
                        combo.set(target)
                    }
                }
            } else if (requis.internalProps.dataType == 1) {
                val text = findViewWithTag<OutlinedTextWidget>(requis.Id)
                if (text != null) {
                    text.isEnabled = isEnabled
                    val target = values[requis]
                    if (target == null) {
                        text.set("")
                    } else if (text.get() != target.id) {
                        text.set(target.id)
                    }
                }
            } else if (requis.internalProps.dataType == 2) {
                val text = findViewWithTag<OutlinedTextWidget>(requis.Id)
                if (text != null) {
                    text.isEnabled = isEnabled
                    val target = values[requis]
                    if (target == null) {
                        text.set("")
                    } else if (text.get() != target.id) {
                        text.set(target.id)
                    }
                }
            } else if (requis.internalProps.dataType == 3) {
                // A missing container skips only this requisite, and the loop goes on.
                val boolG = findViewWithTag<LinearLayout>(requis.Id) ?: continue
                val bool2 = boolG.getChildAt(1) as CheckBox
                boolG.isEnabled = isEnabled
                val target = values[requis]
                if (target != null) {
                    if(target.id == "1") {
                        if(!bool2.isChecked){
                            bool2.isChecked = true
                        }
                    } else {
                        if(bool2.isChecked){
                            bool2.isChecked = false
                        }
                    }
                } else {
                    // No entry means unchecked.
                    bool2.isChecked = false
                }
            } else if (requis.internalProps.dataType == 4) {
                val date = findViewWithTag<DateTimeWidget>(requis.Id)
                if (date != null) {
                    date.isEnabled = isEnabled
                    val target = values[requis]
                    if (target != null) {
                        val dateNew = Formatter.ServerDateToDateTime(target.id)
                        // Compared to the whole second: 12:00:00.400 and 12:00:00.900 both give
                        // the same quotient, so the widget is not reset.
                        if (date.get().time / 1000 != dateNew.time / 1000) {
                            date.set(dateNew)
                        }
                    } else {
                        date.set(null)
                    }
                }
            } else if (requis.internalProps.dataType >= 5 &&
                requis.internalProps.dataType <= 8 ) {
                val type = findViewWithTag<ScannerWidget>(requis.Id)
                if (type != null) {
                    type.isEnabled = isEnabled
                    val target: RequisiteValue? = values[requis]
                    if (target == null) {
                        type.set(null)
                    } else if(type.get() != target.id) {
                        type.set(target.id)
                    }
                }
            } else if (requis.internalProps.dataType == 9) {
                val text = findViewWithTag<TextView>(requis.Id) ?: continue
                // The value comes from CodecLookup.getDefaultValue, not from the map. linkObjId is
                // the Id of the linked object's field when that field holds a DbObject; otherwise,
                // or with no field id or no linked object, it is an empty string.
                val fieldId = requis.internalProps.fieldId
                var linkObjId: String? = if (fieldId.isNotEmpty() && linkedObject != null) {
                    (getDocumentField(linkedObject!!, fieldId) as? DbObject)?.Id
                } else ""
                if (linkObjId == null) linkObjId = ""
                val target: RequisiteValue? =
                    CodecLookup.getDefaultValue(Globals.CurrentDatabase!!, requis, linkObjId)
                var descr = ""
                if(target != null) descr = target.descr
                text.text = "${requis.Descr}: "

                if(Build.VERSION.SDK_INT >= 24) text.append(Html.fromHtml(descr, Html.FROM_HTML_MODE_LEGACY))
                else text.append(Html.fromHtml(descr))
            }
        }
        cursor.close()
    }

    // Returns the id of the first required requisite missing from the values, or null
    fun checkRequiredFields(): String? {
        // A local alias of the property, used inside the loop.
        val values = values
        // Only requisites with Required>0 are checked. A missing key or an empty id counts as
        // unfilled. The first missing one in cursor order is reported.
        val query = "SELECT ID, DESCR FROM Requisites WHERE TableID=$tableID AND Required>0"
        val cursor = Globals.CurrentDatabase!!.Database!!.rawQuery(query, null)
        var unfill : Requisite? = null
        while (cursor.moveToNext()) {
            // Built from only ID and DESCR, unlike the Requisite objects built in createWidgets.
            val target = Requisite(Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!,
                cursor.getString(0), cursor.getString(1))

            // Флажок (DataType 3) заполнен и неотмеченным.
            val value = values[target]
            // A null value means the requisite was never added to the map, for example because
            // createWidgets stopped when the id pool ran out.
            if(value == null || (value.id.isEmpty() && target.internalProps.dataType != 3)) {
                unfill = target
                break
            }
        }
        cursor.close()
        if(unfill == null) {
            return null
        }
        // The error text is set only when the tagged view is a DrariLixWidget, which a flag row's
        // plain LinearLayout is not. The id is returned either way.
        val widget: View? = findViewWithTag(unfill.Id)
        if(widget == null) {
            return unfill.Id
        }
        if(widget is DrariLixWidget) {
            widget.setError(context.getString(R.string.msgInvalidValue))
        }
        return unfill.Id
    }

    fun updateForDefaultValues() {
        // The result is held in a local before the property map is cleared and refilled.
        val values = CodecLookup.updateDefaultValues(Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!,
            values, linkedObject, tableID)
        this.values.clear()
        this.values.putAll(values)

        // The rows are refreshed before the write-back. SelectListener is not notified on this
        // path.
        updateWidgets()
        reqToBindField()
    }
}
