package chat.domain.messages

import app.chat.ChatRepository
import app.result.Result
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

/** The chat's messages (of one type, if given) as a flow that follows the store. */
class GetMessagesUseCase(private val repository: ChatRepository) {
    /**
     * Each store change reloads the whole list. The query and the filter run on the IO dispatcher,
     * and a null type keeps every message.
     */
    operator fun invoke(acknowledgementKey: String?, chatId: String?, messageType: Message.MessageType? = null): Result =
        Result.success(repository.store.changes.map {
            repository.chatMessages(acknowledgementKey, chatId).filter { messageType == null || it.messageType == messageType }
        }.flowOn(Dispatchers.IO))
}
