package conversationusecases

import app.result.Result
import conversationsdata.ConversationsRepository

/** Makes the question asked in the form the conversation's draft, unless the conversation has one. */
class LoadDraftMessageIntoConversationFromForms(private val repository: ConversationsRepository) {
    suspend operator fun invoke(chatId: String): Result =
        repository.update(chatId) {
            // A draft already typed wins. The question moves only once, because it is cleared
            // after moving.
            if (it.draft.isNullOrEmpty() && it.question != null) {
                it.draft = it.question
                it.question = null
            }
        }
}
