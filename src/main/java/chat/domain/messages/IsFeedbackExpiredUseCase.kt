package chat.domain.messages

import api.ApiUrls
import app.chat.ChatRepository
import app.result.Result
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * Feedback is asked with a feedback card (a message whose attachment carries the rating). Once the feedback
 * response is in, a card expires after the "feedback_expiry_minutes" setting (a day when it is not set).
 * Gives the check: whether the chat's latest card has expired.
 */
class IsFeedbackExpiredUseCase(private val repository: ChatRepository) {
    /**
     * The success value is the check itself. Only the newest card counts, and with no card it is
     * false.
     */
    operator fun invoke(): Result = Result.success { isFeedbackResponseReceived: Boolean, chatId: String ->
        feedbackCards(repository, chatId).lastOrNull()?.let { isExpired(it, isFeedbackResponseReceived) } ?: false
    }

    companion object {
        fun feedbackCards(repository: ChatRepository, chatId: String): List<Message> =
            repository.store.messages("CHAT_ID = ?", chatId).filter { it.attachment?.rating != null }

        /**
         * With 60 minutes, a card timed 1,000,000 ms expires after 4,600,000 ms. The default of
         * 1440 minutes is 86,400,000 ms, kept in Long by 60_000L.
         */
        fun isExpired(card: Message, isFeedbackResponseReceived: Boolean): Boolean =
            isFeedbackResponseReceived &&
                System.currentTimeMillis() > card.time + ApiUrls.settings().getInt("feedback_expiry_minutes", 24 * 60) * 60_000L
    }
}
