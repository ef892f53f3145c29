/*
 * Creates a conversation on the chat server from the visitor's question and the previous
 * conversation's rating, then saves the server's answer into the local store through the
 * repository.
 */
package conversationusecases

import api.ApiClient
import api.then
import app.result.Result
import com.google.gson.JsonObject
import conversationsdata.ConversationsRepository

/** Starts a new conversation on the chat server under the acknowledgement key, with the last one's feedback. */
class StartNewConversation(private val repository: ConversationsRepository) {
    /**
     * Nullable arguments are still put in the body map; the acknowledgement key is sent as convID,
     * and the stored chat is keyed by the answer's chid.
     */
    suspend operator fun invoke(
        acknowledgementKey: String,
        question: String?,
        departmentId: String,
        isRating: Boolean,
        feedbackThumbValue: Boolean,
        ratingFeedback: String?,
        suggestion: String?,
        customData: JsonObject?,
    ): Result = ApiClient.call(
        "POST", "/conversations", mapOf(
            "convID" to acknowledgementKey, "question" to question, "departmentId" to departmentId,
            "isRating" to isRating, "feedbackThumbValue" to feedbackThumbValue, "ratingFeedback" to ratingFeedback,
            "suggestion" to suggestion, "customData" to customData,
        )
    ).then { repository.save(it) }
}
