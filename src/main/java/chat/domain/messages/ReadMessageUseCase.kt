/*
 * Copies the message with isRead set to true through repository.update and returns that call's
 * Result.
 */
package chat.domain.messages

import app.chat.ChatRepository
import app.result.Result

/** Marks the message read. */
class ReadMessageUseCase(private val repository: ChatRepository) {
    suspend operator fun invoke(chatId: String?, messageId: String?): Result =
        repository.update(chatId, messageId) { it.copy(isRead = true) }
}
