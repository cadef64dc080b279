package ru.pelsatro.dbwidgets

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.io.StringWriter
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.json.JSONObject
import org.w3c.dom.Element
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.dbobjects.Client

/**
 * A questionnaire (anketa): the form comes from the Forms table as XML, one Field element a
 * question (attributes Name, Caption, Type = String, Number, Boolean or List with Item children,
 * Required = 1); a Cell element holds the form asked for each good (itemForm). The answers are
 * kept as a JSON object, question name to answer.
 */
class AnketaWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private class Question(val name: String, val caption: String, val required: Boolean, val view: View)

    private val questions = ArrayList<Question>()
    private var listener: SomethingChanged? = null
    private var loading = false

    /** The per-good form (the form's Cell element), empty when the form has none. */
    var itemForm: String = ""
        private set

    /** The object the answers are about (client, or client and good). */
    private var objectId: String? = null

    /** The client whose questionnaire is filled, when the form is a client's one. */
    private var client: Client? = null

    init {
        orientation = VERTICAL
    }

    fun setObjectId(id: String?) {
        objectId = id
    }

    fun setOnSomethingChanged(listener: SomethingChanged?) {
        this.listener = listener
    }

    @Throws(MessageException::class)
    fun loadForm(form: String?, client: Client?) {
        loadForm(ByteArrayInputStream((form ?: "").toByteArray(Charsets.UTF_8)), client)
    }

    @Throws(MessageException::class)
    fun loadForm(stream: InputStream?, client: Client?) {
        removeAllViews()
        questions.clear()
        itemForm = ""
        this.client = client
        val root = try {
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).documentElement
        } catch (e: Exception) {
            throw MessageException(e)
        }
        val nodes = root.childNodes
        for (i in 0 until nodes.length) {
            val element = nodes.item(i) as? Element ?: continue
            when (element.tagName) {
                "Field" -> addQuestion(element)
                "Cell" -> itemForm = toXml(element)
            }
        }
    }

    private fun toXml(element: Element): String {
        val writer = StringWriter()
        TransformerFactory.newInstance().newTransformer().apply {
            setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes")
        }.transform(DOMSource(element), StreamResult(writer))
        return writer.toString()
    }

    private fun addQuestion(element: Element) {
        val name = element.getAttribute("Name")
        val caption = element.getAttribute("Caption").ifEmpty { name }
        addView(TextView(context).apply { text = caption })
        val view: View = when (element.getAttribute("Type")) {
            "Boolean" -> CheckBox(context).apply {
                setOnCheckedChangeListener { _, _ -> changed() }
            }
            "List" -> Spinner(context).apply {
                val items = ArrayList<String>().apply { add("") }
                val children = element.getElementsByTagName("Item")
                for (i in 0 until children.length) items.add(children.item(i).textContent)
                adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, items)
                tag = 0
                onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        if (tag == position) return
                        tag = position
                        changed()
                    }
                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
            }
            else -> EditText(context).apply {
                if (element.getAttribute("Type") == "Number")
                    inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
                addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) = changed()
                })
            }
        }
        addView(view)
        questions.add(Question(name, caption, element.getAttribute("Required") == "1", view))
    }

    private fun changed() {
        if (!loading) listener?.onSomethingChanged()
    }

    private fun answerOf(view: View): String = when (view) {
        is CheckBox -> if (view.isChecked) "1" else ""
        is Spinner -> view.selectedItem?.toString() ?: ""
        is EditText -> view.text.toString()
        else -> ""
    }

    /** Fills the questions from answers that serialize gave; an empty answer clears them. */
    fun load(answers: String?) {
        val json = try {
            if (answers.isNullOrEmpty()) JSONObject() else JSONObject(answers)
        } catch (e: Exception) {
            JSONObject()
        }
        loading = true
        try {
            for (q in questions) {
                val value = json.optString(q.name, "")
                when (val v = q.view) {
                    is CheckBox -> v.isChecked = value == "1"
                    is Spinner -> {
                        @Suppress("UNCHECKED_CAST")
                        val adapter = v.adapter as ArrayAdapter<String>
                        val position = maxOf(0, adapter.getPosition(value))
                        v.tag = position
                        v.setSelection(position)
                    }
                    is EditText -> v.setText(value)
                }
            }
        } finally {
            loading = false
        }
    }

    fun serialize(): String {
        val json = JSONObject()
        for (q in questions) {
            val value = answerOf(q.view)
            if (value.isNotEmpty()) json.put(q.name, value)
        }
        return json.toString()
    }

    /** Throws naming the first required question without an answer. */
    @Throws(MessageException::class)
    fun checkRequiredFields() {
        questions.firstOrNull { it.required && answerOf(it.view).isEmpty() }?.let {
            throw MessageException(String.format(context.getString(R.string.msgFieldEmpty), it.caption))
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        for (i in 0 until childCount) getChildAt(i).isEnabled = enabled
    }
}
