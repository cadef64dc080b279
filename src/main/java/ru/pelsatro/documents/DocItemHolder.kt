/*
 * Binds one document row of a RecyclerView list from a DocItem, using DrariLixContext for
 * resources, locale and currency. Each branch sets the icon, the status background, the client and
 * the summary text, and resource 0 clears the background, so a reused row keeps nothing from an
 * earlier item.
 */
package ru.pelsatro.documents

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.drarilix.catalog.huawei.R
import ru.drarilix.catalog.huawei.databinding.JournalItem54Binding
import ru.drarilix.common.Log
import ru.drarilix.multiversion.documents.DrariLixContext

class DocItemHolder(val binding: JournalItem54Binding) : RecyclerView.ViewHolder(binding.root) {
    fun bind(contextDrariLix: DrariLixContext, item: DocItem) {
        binding.image.setBackgroundResource(item.docInfo.drawableId)
        // Status marker: sent, failed background send, pending background send, or none
        binding.container.let { container ->
            if (item.sent) container.setBackgroundResource(R.drawable.document_out)
            else {
                // A non-empty backgroundSentMessage outranks backgroundSend, so a failed item
                // shows the error background even while backgroundSend is true, and sent outranks
                // both.
                if (!item.backgroundSentMessage.isNullOrEmpty())
                    container.setBackgroundResource(R.drawable.document_background_error)
                else
                    if (item.backgroundSend) container.setBackgroundResource(R.drawable.document_background)
                    else container.setBackgroundResource(0)
            }
        }
        binding.client.text = item.client

        val builder = StringBuilder()
        val context = contextDrariLix.context

        // For example, id 12 yields the number symbol, then "12 от <date>, " and the sum; a null
        // date leaves nothing after "от".
        builder
                .append(
                        String.format(
                                "%s%s от %s, ",
                                context.getString(R.string.numberSymbol),
                                item.id,
                                if (item.date != null) Log.formatDate(context, item.date) else ""
                        )
                )
                .append(Log.formatSum(contextDrariLix.locale, contextDrariLix.currency, item.sum, true, true))

        val commentSB = item.comment
        // The comment is added after a space only when it is neither null nor empty.
        if (!commentSB.isNullOrEmpty())
            builder
                    .append(" ")
                    .append(commentSB)
        binding.tags.text = builder.toString()
    }
}
