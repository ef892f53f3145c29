package chat.domain.messages

import app.chat.ChatRepository
import app.result.Result
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** The chat's message with the server id given, or else its first (top) or last (bottom) message. */
class GetMessageUseCase(private val repository: ChatRepository) {
    suspend operator fun invoke(chatId: String?, messageUniqueID: String?, position: Message.MessagePosition): Result {
        val messages = repository.chatMessages(null, chatId)
        // A null id or no match falls back to the position. Any position but Top gives the last
        // message, and an empty chat gives null.
        return Result.success(
            messages.find { messageUniqueID != null && it.uniqueID == messageUniqueID }
                ?: if (position == Message.MessagePosition.Top) messages.firstOrNull() else messages.lastOrNull()
        )
    }
}
