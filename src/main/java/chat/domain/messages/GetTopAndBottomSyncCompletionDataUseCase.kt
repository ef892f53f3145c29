package chat.domain.messages

import app.chat.ChatRepository
import app.result.Result
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData

/** How far the chat's transcript has been fetched, as last stored. */
class GetTopAndBottomSyncCompletionDataUseCase(private val repository: ChatRepository) {
    /**
     * An unknown chat gives success holding null, not a failure.
     */
    operator fun invoke(chatId: String): Result = Result.success(
        repository.store.chat(chatId)?.let { MessageSyncData(it.hasMoreDataAvailableAtBottom, it.isAllMessagesReceivedFromTop) }
    )
}
