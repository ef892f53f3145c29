package chat.domain.messages

import api.ApiClient
import app.chat.ChatRepository
import app.result.Result
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** Deletes messages from the local store, or a sent message on the chat server (it then shows as deleted). */
class DeleteMessageUseCase(private val repository: ChatRepository) {
    suspend operator fun invoke(chatId: String, messageType: Message.MessageType): Result {
        // Every message of that type in the chat is deleted, one at a time by its id.
        repository.store.messages("CHAT_ID = ?", chatId).filter { it.messageType == messageType }
            .forEach { repository.store.deleteMessages("CHAT_ID = ? AND ID = ?", chatId, it.id) }
        return Result.success(null)
    }

    /** [uniqueID]: the id given is the server's id of the message, not the app's. */
    suspend operator fun invoke(chatId: String, messageId: String, uniqueID: Boolean): Result {
        // Only the column name goes into the SQL text; the id is passed as a bound argument.
        repository.store.deleteMessages("CHAT_ID = ? AND " + (if (uniqueID) "UNIQUE_ID" else "ID") + " = ?", chatId, messageId)
        return Result.success(null)
    }

    suspend fun deleteFromRemote(conversationId: String, messageUId: String): Result {
        val result = ApiClient.call("DELETE", "/conversations/$conversationId/messages/$messageUId")
        // The local copy changes only after the server succeeds. It is kept, with its content
        // cleared and marked deleted.
        if (result.isSuccess()) {
            repository.store.putMessages(
                repository.store.messages("UNIQUE_ID = ?", messageUId).map { it.copy(content = null, isDeleted = true) }
            )
        }
        // The server's result is returned either way.
        return result
    }
}
