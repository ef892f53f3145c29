/*
 * Writes an unread count onto a stored conversation; a chat the store lacks fails with
 * CHAT_NOT_FOUND.
 */
package conversationusecases

import app.result.Result
import conversationsdata.ConversationsRepository

/** Sets the conversation's unread count. */
class UpdateConversation(private val repository: ConversationsRepository) {
    /**
     * A null count is stored as 0.
     */
    suspend operator fun invoke(chatId: String?, unreadCount: Int?): Result =
        repository.update(chatId) { it.unreadCount = unreadCount ?: 0 }
}
