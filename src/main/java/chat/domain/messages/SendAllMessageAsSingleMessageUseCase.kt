/*
 * Replaces a batch with its first message, delivered with the batch's joined text and ids.
 */
package chat.domain.messages

import app.chat.ChatRepository
import app.result.Result
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** Sends the texts of several messages as one message, in their place, which names them as its chain. */
class SendAllMessageAsSingleMessageUseCase(private val repository: ChatRepository) {
    suspend operator fun invoke(acknowledgementKey: String?, chatId: String, visitorId: String, messages: List<Message>): Result {
        // An empty list sends nothing and succeeds with null.
        val first = messages.firstOrNull() ?: return Result.success(null)
        // Runs before delivery, so these messages are deleted whatever delivery returns.
        messages.drop(1).forEach { repository.store.deleteMessages("CHAT_ID = ? AND ID = ?", chatId, it.id) }
        // Null texts are skipped: contents "a", null, "b" become the two lines a and b.
        // chainedMessageIds lists every id, including the first's.
        return repository.deliver(
            first.copy(
                chatId = chatId, conversationId = acknowledgementKey, sender = visitorId, status = Message.Status.Sending,
                content = messages.mapNotNull { it.content }.joinToString("\n"),
                extras = (first.extras ?: Message.Extras()).copy(chainedMessageIds = messages.map { it.id }),
            )
        )
    }
}
