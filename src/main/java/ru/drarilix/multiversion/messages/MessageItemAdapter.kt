/*
 * Binds a fixed list of MessageItem rows into a RecyclerView, inflating every row from the single
 * layout given to the constructor. On each bind it sets the row click handler, the object and
 * message texts, a left icon chosen by objectType and a right icon chosen by status. The enums
 * name the same integer codes that the icon switches match by number.
 */
package ru.drarilix.multiversion.messages

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.drarilix.catalog.huawei.R

class MessageItemAdapter(
    private val items: List<MessageItem>,
    private val listItemResId: Int,
    private val listenerItemClick: (MessageItem) -> Unit
) : RecyclerView.Adapter<MessageItemHolder>() {

    /** The list screen passes a listener that receives the message ID. */
    constructor(items: List<MessageItem>, listItemResId: Int, listener: OnMessageItemListener) :
        this(items, listItemResId, { listener.onClick(it.id) })

    /**
     * Lets callers receive only the message ID; the secondary constructor wraps it into the item
     * lambda.
     */
    fun interface OnMessageItemListener {
        fun onClick(id: String)
    }

    /** Messages.TableID: the kind of object a message is about. */
    enum class MessageTypes(@JvmField val value: Int) {
        MESSAGE_TO_CLIENT(1), MESSAGE_TO_GOOD(4), MESSAGE_TO_AGENT(6);

        companion object {
            /**
             * Returns null for any code not listed, e.g. fromInt(5).
             */
            @JvmStatic fun fromInt(value: Int): MessageTypes? = entries.firstOrNull { it.value == value }
        }
    }

    /** Messages.Status: 2 unread (see MessageListActivity.finish), 3 read, 4 confirmed. */
    enum class MessageStatuses(@JvmField val value: Int) {
        MESSAGE_UNREADED(2), MESSAGE_READED(3), MESSAGE_CONFIRMED(4);

        companion object {
            /**
             * Returns null for unknown codes, e.g. fromInt(0).
             */
            @JvmStatic fun fromInt(value: Int): MessageStatuses? = entries.firstOrNull { it.value == value }
        }
    }

	data class MessageItem(
        val objectType: Int,
        val status: Int,
        val id: String,
        val `object`: String,
        val message: String
    ) {
        /**
         * A null status is stored as 0, which matches no MessageStatuses entry and so binds the
         * fallback email icon.
         */
        constructor(type: MessageTypes, status: MessageStatuses?, id: String, `object`: String, message: String) :
            this(type.value, status?.value ?: 0, id, `object`, message)

        override fun toString(): String =
            "MessageItem(id=$id, object=${`object`}, message=$message, objectType=$objectType, status=$status)"
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: MessageItemHolder, position: Int) {
        items[position].also { message ->

            holder.root.setOnClickListener { listenerItemClick(message) }

            // Holder views may be null when the layout lacks them, so each one is set only if
            // present.
            if (holder.imageLeft != null) {
                // Codes follow MessageTypes: 1 client, 4 good, 6 agent; any other code, e.g. 5,
                // shows the mobic icon.
                val iconRes = when (message.objectType) {
                    1 -> R.drawable.clients
                    4 -> R.drawable.goods
                    6 -> R.drawable.agent
                    else -> R.drawable.mobic
                }
                holder.imageLeft?.setImageResource(iconRes)
            }

            holder.textObject?.text = message.`object`

            holder.textMessage?.text = message.message

            if (holder.imageRight != null) {
                // 3 is read and 4 confirmed; 2 (unread), the 0 from a null status and any other
                // code show the plain email icon.
                val iconRes = when (message.status) {
                    3 -> R.drawable.email_readed
                    4 -> R.drawable.check
                    else -> R.drawable.email
                }
                holder.imageRight?.setImageResource(iconRes)
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageItemHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches the row itself; viewType is ignored,
        // so all rows share listItemResId.
        val view = inflater.inflate(listItemResId, parent, false)
        return MessageItemHolder(view)
    }
}
