package ru.drarilix.multiversion.manager

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RadioButton
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.pelsatro.documents.DocumentsAdapterClickListener

/** Sends a document's text by e-mail through the device's mail app. */
object MailManager {

    /** Opens a new mail to the addresses (none: the user enters them) with message as its subject and text. */
    @JvmStatic
    fun sentMessage(context: DrariLixContext, mails: Array<String>?, message: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (mails?.joinToString(",") ?: "")))
            .putExtra(Intent.EXTRA_SUBJECT, message)
            .putExtra(Intent.EXTRA_TEXT, message)
        context.context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** The addresses of a client, one radio button each; selectPosition is the one chosen. */
    class MailAdapter : BaseAdapter() {
        var selectPosition = 0
        var items: List<String> = emptyList()
        lateinit var context: Context

        override fun getCount(): Int = items.size
        override fun getItem(position: Int): Any = items[position]
        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View =
            ((convertView as? RadioButton) ?: RadioButton(context)).apply {
                text = items[position]
                isChecked = position == selectPosition
                setOnClickListener(DocumentsAdapterClickListener(this@MailAdapter, position, 1))
            }
    }
}

/** OK of the address picker: mails the message to the chosen address. */
class MailSendClickListener(
    private val context: DrariLixContext,
    private val adapter: MailManager.MailAdapter,
    private val message: String
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        MailManager.sentMessage(context, arrayOf(adapter.items[adapter.selectPosition]), message)
    }
}
