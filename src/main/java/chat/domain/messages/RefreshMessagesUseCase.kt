/*
 * Resolves the chat's ids, then fetches its transcript with no time bounds.
 */
package chat.domain.messages

import app.chat.ChatRepository
import app.result.Result

/** Fetches the conversation's latest messages from the chat server into the store. */
class RefreshMessagesUseCase(private val repository: ChatRepository) {
    suspend operator fun invoke(acknowledgementKey: String?, chatId: String?): Result {
        // Given ids win over stored ones. The chat is looked up by id first, then by the
        // acknowledgement key as a conversation id.
        val chat = repository.store.chat(chatId) ?: repository.store.chatFromConvID(acknowledgementKey)
        val id = chatId ?: chat?.chid
        val conversationId = acknowledgementKey ?: chat?.convID
        // Without both ids, it succeeds with null and fetches nothing.
        if (id == null || conversationId == null) return Result.success(null)
        return repository.fetchTranscript(id, conversationId, null, null)
    }
}
