package chat.domain.messages

import app.chat.ChatRepository
import app.result.Failure
import app.result.Result
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import java.io.File

/**
 * Sends a new message (a reply carries the message it replies to), or the new text of a sent one (an edit of
 * the message whose server id is [messageUId]), through the chat server. A message without an id gets the time.
 */
class SendMessageUseCase(private val repository: ChatRepository) {
    suspend operator fun invoke(
        acknowledgementKey: String? = null,
        chatId: String,
        visitorId: String? = null,
        id: String?,
        messageUId: String? = null,
        message: String?,
        messageType: Message.MessageType,
        attachment: Message.Attachment?,
        extras: Message.Extras?,
        respondedMessage: Message.RespondedMessage? = null,
        files: List<File>?,
        isEdit: Boolean = false,
        isReply: Boolean = false,
    ): Result {
        // Looked up by server id. Both an edit and a reply use this message.
        val target = messageUId?.let { repository.store.messages("CHAT_ID = ? AND UNIQUE_ID = ?", chatId, it).firstOrNull() }
        if (isEdit) {
            // Editing an unknown server id fails without sending anything.
            target ?: return Result.failure(Failure(message = "No message $messageUId to edit"))
            // An edit keeps the stored message's id and fields; only content and status change.
            return repository.deliver(target.copy(content = message, status = Message.Status.Sending), edit = true)
        }
        // One time value serves as both the message time and the fallback id, e.g. time 123456
        // gives id "123456".
        val now = System.currentTimeMillis()
        // A reply whose target is not found goes out with no replied message.
        return repository.deliver(
            Message(
                id = id ?: now.toString(), chatId = chatId, conversationId = acknowledgementKey, content = message,
                messageType = messageType, sender = visitorId, time = now, attachment = attachment, extras = extras,
                repliedMessage = if (isReply) target else null, respondedMessage = respondedMessage,
            ),
            files
        )
    }
}
