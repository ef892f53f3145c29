package chat.domain.messages

import app.chat.ChatRepository
import app.result.Result

/** Shows the message as being typed, or as typed. */
class UpdateMessageTypingStatusUseCase(private val repository: ChatRepository) {
    /**
     * Called without isTyping, this clears the typing state, because the default is false.
     */
    suspend operator fun invoke(chatId: String, messageId: String, isTyping: Boolean = false): Result =
        repository.update(chatId, messageId) { it.copy(isTyping = isTyping) }
}
