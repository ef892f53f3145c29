package chat.domain.messages

import app.chat.ChatRepository
import app.result.Result
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import java.io.File

/** Sends a message that failed again, its file too if it was not uploaded; gives whether it was sent. */
class RetrySendingMessageUseCase(private val repository: ChatRepository) {
    suspend operator fun invoke(chatId: String, messageId: String): Result {
        val message = repository.store.message(chatId, messageId) ?: return Result.success(false)
        // The local file is sent again only when there is no attachment url, which includes a
        // message with no attachment.
        val file = message.extras?.localFilePath?.takeIf { message.attachment?.url == null }?.let { File(it) }
        val result = repository.deliver(message.copy(status = Message.Status.Sending), file?.let { listOf(it) })
        // A missing message gives false, not a failure. A failed send returns its own error.
        return if (result.isSuccess()) Result.success(true) else result
    }
}
