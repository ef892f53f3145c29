package conversationusecases

import api.ApiClient
import api.then
import app.result.Result
import conversationsdata.ConversationsRepository

/** Joins the conversation on the chat server, which opens it again. */
class JoinConversation(private val repository: ConversationsRepository) {
    /**
     * The chat id is sent as "chid", and the server's answer is saved as the conversation.
     */
    suspend operator fun invoke(chatId: String, conversationId: String): Result =
        ApiClient.call("POST", "/conversations/$conversationId/join", mapOf("chid" to chatId)).then { repository.save(it) }
}
