/*
 * Deletes each of the chat's feedback cards that IsFeedbackExpiredUseCase judges expired, one at a
 * time, and returns those cards.
 */
package chat.domain.messages

import app.chat.ChatRepository
import app.result.Result

/** Removes the chat's feedback cards that have expired (see [IsFeedbackExpiredUseCase]). */
class DeleteFeedbackCardsIfExpiredUseCase(private val repository: ChatRepository) {
    /**
     * With isFeedbackResponseReceived false, no card counts as expired, so nothing is deleted and
     * the list is empty.
     */
    suspend operator fun invoke(chatId: String, isFeedbackResponseReceived: Boolean): Result {
        val expired = IsFeedbackExpiredUseCase.feedbackCards(repository, chatId)
            .filter { IsFeedbackExpiredUseCase.isExpired(it, isFeedbackResponseReceived) }
        expired.forEach { repository.store.deleteMessages("CHAT_ID = ? AND ID = ?", chatId, it.id) }
        return Result.success(expired)
    }
}
