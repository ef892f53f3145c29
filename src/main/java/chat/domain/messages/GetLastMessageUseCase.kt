package chat.domain.messages

import app.chat.ChatRepository
import app.result.Result

/** The conversation's last message, or its last message from an operator (anyone but the visitor). */
class GetLastMessageUseCase(private val repository: ChatRepository) {
    suspend operator fun invoke(acknowledgementKey: String?, chatId: String?, isOperatorMessage: Boolean): Result {
        val messages = repository.chatMessages(acknowledgementKey, chatId)
        // With no messages, no visitor id is looked up.
        val visitorId = messages.firstOrNull()?.let { repository.store.chat(it.chatId)?.visitorid }
        // A message with no sender never counts as an operator's.
        return Result.success(messages.lastOrNull { !isOperatorMessage || (it.sender != null && it.sender != visitorId) })
    }
}
