package chat.domain.messages

import app.chat.ChatRepository
import app.result.Result
import kotlinx.coroutines.flow.map

/** The upload progress of the chat's messages, as a flow. */
class GetMessageDataTransferProgressUseCase(private val repository: ChatRepository) {
    /**
     * A chat missing from the progress map gives an empty value, not null.
     */
    operator fun invoke(chatId: String): Result = Result.success(repository.progress.map { it[chatId].orEmpty() })
}
