/*
 * Sets the message's status by copying it through repository.update, and returns whatever Result
 * that update gives.
 */
package chat.domain.messages

import app.chat.ChatRepository
import app.result.Result
import com.zoho.livechat.android.modules.messages.domain.entities.Message

class UpdateMessageStatusUseCase(private val repository: ChatRepository) {
    suspend operator fun invoke(chatId: String, messageId: String, status: Message.Status): Result =
        repository.update(chatId, messageId) { it.copy(status = status) }
}
