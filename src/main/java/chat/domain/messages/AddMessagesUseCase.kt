package chat.domain.messages

import app.chat.ChatRepository
import app.result.Result
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import kotlinx.coroutines.sync.withLock

/** Stores messages that came in together; with a sync time, their chats remember it. */
class AddMessagesUseCase(private val repository: ChatRepository) {
    /**
     * Holds syncLock so that a single message stored under that lock waits until the whole batch
     * is in.
     */
    suspend operator fun invoke(messages: List<Message>, lastSyncTime: Long? = null): Result = repository.syncLock.withLock {
        repository.store.putMessages(messages)
        if (lastSyncTime != null) {
            // Each chat is updated once, however many of its messages came in.
            messages.map { it.chatId }.distinct().forEach { id -> repository.store.updateChat(id) { it.lastSyncTime = lastSyncTime } }
        }
        Result.success(messages)
    }
}
