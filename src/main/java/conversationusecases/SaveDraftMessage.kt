package conversationusecases

import app.result.Result
import conversationsdata.ConversationsRepository

/** Keeps the text typed but not sent with the conversation. */
class SaveDraftMessage(private val repository: ConversationsRepository) {
    /**
     * A null message clears the draft.
     */
    suspend operator fun invoke(chatId: String, message: String?): Result =
        repository.update(chatId) { it.draft = message }
}
