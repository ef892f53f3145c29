package chat.domain.messages

import app.chat.ChatRepository
import app.result.Result
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import kotlinx.coroutines.sync.withLock

/** Stores a message that came in; unless it may go in parallel, after a batch being stored. */
class SyncMessageUseCase(private val repository: ChatRepository) {
    suspend operator fun invoke(message: Message, isReqInParallel: Boolean): Result {
        // Skipping the lock lets this store run in the middle of a batch from AddMessagesUseCase.
        if (isReqInParallel) repository.store.putMessages(listOf(message))
        else repository.syncLock.withLock { repository.store.putMessages(listOf(message)) }
        return Result.success(message)
    }
}
