/*
 * Shows the messages given to update, choosing each row's layout and holder from a view type that
 * packs the message's kind and side into one int. Upload progress reaches rows in two ways:
 * showProgress pushes it into rows on screen, and each bind replays the view model's current
 * progress.
 */
package chat.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.chat.attachment.AttachmentViewHolder
import app.chat.attachment.BaseMessageHolder
import app.chat.attachment.DropdownMessageHolder
import app.chat.attachment.FileMessageViewHolder
import app.chat.attachment.InputCardHolder
import app.chat.attachment.PhoneInputHolder
import app.chat.attachment.SelectionMessageHolder
import chat.upload.MessageTextRenderer
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.Message.MessageType
import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress

/**
 * The chat's message list: each message in the holder of app/chat/attachment for its kind (text, file, voice,
 * bot cards), on its side (from the operator, or the visitor's own).
 */
internal class MessagesAdapter(private val fragment: ChatFragment) : RecyclerView.Adapter<BaseMessageHolder>() {
    /**
     * Set only by update, which drops nulls, so the !! reads below hold.
     */
    var messages: List<Message?> = emptyList()
        private set
    private var chat: SalesIQChat? = null

    /** What is typed into the bot's card. */
    private val inputStore = MessageTextRenderer()

    fun update(messages: List<Message?>) {
        // The flags are written on the message objects themselves: all are cleared, then only the
        // last is marked. An empty list marks none.
        this.messages = messages.filterNotNull().onEach { it.isLastMessage = false }.also { it.lastOrNull()?.isLastMessage = true }
        notifyDataSetChanged()
    }

    /** The chat the messages are of (its status decides whether the bot's cards take answers). */
    fun renderChatDetails(chat: SalesIQChat?) {
        // Nothing is notified, so rows already bound keep their side until the next update.
        this.chat = chat
    }

    override fun getItemCount(): Int = messages.size

    /**
     * Example: an operator's message of a kind with ordinal 3 gives 3 * 2 + 1 = 7, which is read
     * back as kind 7 / 2 = 3 and side 7 % 2 = 1.
     */
    override fun getItemViewType(position: Int): Int {
        val message = messages[position]!!
        val kind = if (message.messageType == MessageType.File && message.attachment?.mimeType?.startsWith("audio/") == true) {
            VOICE
        } else {
            message.messageType.ordinal
        }
        // With no chat set, the visitor id is null, so every message that has a sender counts as
        // the operator's.
        return kind * 2 + if (message.sender != chat?.visitorid) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseMessageHolder {
        // Only VOICE decodes past the last entry, so null here means a voice message.
        val type = MessageType.entries.getOrNull(viewType / 2)
        val layout = when (type) {
            MessageType.File -> R.layout.sl_attachment_message
            MessageType.WidgetInputTelephone -> R.layout.sl_phone_card
            MessageType.WidgetInputName -> R.layout.sl_input_card
            MessageType.WidgetInputDropdown -> R.layout.sl_dropdown_card
            MessageType.WidgetSingleSelection, MessageType.WidgetMultiSelect -> R.layout.sl_selection_card
            null -> R.layout.sl_voice_message
            else -> R.layout.sl_text_message
        }
        // Each layout needs a ConstraintLayout root and a message_bubble view, or this cast or the
        // !! on the next line throws.
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false) as ConstraintLayout
        // True for an operator's message, false for the visitor's own.
        view.findViewById<View>(R.id.message_bubble)!!.tag = viewType % 2 == 1
        val holder = when (type) {
            MessageType.File -> AttachmentViewHolder(view, view, fragment)
            MessageType.WidgetInputTelephone -> PhoneInputHolder(view, view, fragment, inputStore, fragment)
            MessageType.WidgetInputName -> InputCardHolder(view, view, fragment, inputStore, fragment)
            MessageType.WidgetInputDropdown -> DropdownMessageHolder(view, view, fragment, fragment)
            MessageType.WidgetSingleSelection, MessageType.WidgetMultiSelect -> SelectionMessageHolder(view, view, fragment, type, fragment)
            null -> FileMessageViewHolder(view, view, fragment) { fragment.chatViewHolder.messageList.suppressLayout(!it) }
            else -> BaseMessageHolder(view, fragment).apply { setLayout(view) }
        }
        holder.setOnLongPress { fragment.showMessageActions(it) }
        return holder
    }

    /**
     * Only the input-card holders carry text watchers. They are off while bindMessage runs, so no
     * watcher sees the changes it makes.
     */
    override fun onBindViewHolder(holder: BaseMessageHolder, position: Int) {
        (holder as? PhoneInputHolder)?.detachTextWatcher()
        (holder as? InputCardHolder)?.detachTextWatcher()
        holder.bindMessage(chat, messages[position]!!)
        (holder as? PhoneInputHolder)?.attachTextWatcher()
        (holder as? InputCardHolder)?.attachTextWatcher()
        // Replays this message's progress so that a recycled row in the middle of an upload shows
        // it at once.
        fragment.chatViewModel.messageDataTransferProgressStateFlow.value.find { it.messageId == messages[position]!!.id }?.let { showProgress(holder, it) }
    }

    /** How far the files being sent have come, in the rows that show their messages. */
    fun showProgress(list: RecyclerView, progress: List<MessageProgress>) = progress.forEach { file ->
        showProgress(list.findViewHolderForAdapterPosition(messages.indexOfFirst { it?.id == file.messageId }), file)
    }

    /**
     * A null holder, as for a row off screen or an id not in the list, is skipped.
     */
    private fun showProgress(holder: RecyclerView.ViewHolder?, file: MessageProgress) {
        (holder as? AttachmentViewHolder)?.updateUploadProgress(file.messageId, file.progress)
        (holder as? FileMessageViewHolder)?.updateUploadProgress(file.messageId, file.progress)
    }

    /**
     * One past the last ordinal, so it never matches a real kind.
     */
    private companion object {
        /** A voice message (a file of audio) has a holder of its own. */
        val VOICE = MessageType.entries.size
    }
}
