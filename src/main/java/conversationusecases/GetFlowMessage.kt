package conversationusecases

import app.result.Failure
import app.result.Result
import conversationsdata.ConversationsRepository

/** A status message of the conversation's flow, built by ChatViewModel: no status type is named, so there is none to give. */
class GetFlowMessage(private val repository: ConversationsRepository) {
    enum class StatusType

    /**
     * Always a failure. Its message names the type and the chat.
     */
    operator fun invoke(chatId: String, type: StatusType): Result =
        Result.failure(Failure(message = "No $type message for chat $chatId"))
}
