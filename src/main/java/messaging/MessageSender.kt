package messaging

import app.chat.ChatRepository
import appscope.AppScopeProvider
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Sends a visitor's text message to the chat server; once it is sent, [onSent] hears (on the main thread) the
 * server's id of it and whether the chat has ended (closed), with no reason given.
 */
class MessageSender(
    private val content: String?,
    private val visitorId: String?,
    private val messageId: String,
    private val chatId: String?,
    private val onSent: (groupId: String?, endOfChat: Boolean, endReason: String?) -> Unit,
) {
    fun send() {
        AppScopeProvider.getScope().launch {
            val repository = ChatRepository.getInstance()
            // A null chat id is sent as an empty one. The time is the device clock at sending.
            val message = Message(messageId, chatId.orEmpty(), content = content, sender = visitorId, time = System.currentTimeMillis())
            // If delivery fails or doesn't give back a Message, onSent is never called.
            val sent = repository.deliver(message).getValue() as? Message ?: return@launch
            // Read after delivery, so a chat the server closed in its answer counts. A chat
            // missing from the store counts as open here, unlike Checks.isClosed.
            val closed = repository.store.chat(chatId)?.status == 4
            // onSent runs on the main thread.
            withContext(Dispatchers.Main) { onSent(sent.uniqueID, closed, null) }
        }
    }
}
