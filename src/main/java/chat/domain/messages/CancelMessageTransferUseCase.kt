package chat.domain.messages

import app.chat.ChatRepository
import app.result.Result
import com.zoho.livechat.android.utils.UploadJobStore

/** Stops the message's upload (its job in UploadJobStore); the message stays as failed, to retry. */
class CancelMessageTransferUseCase(private val repository: ChatRepository) {
    suspend operator fun invoke(chatId: String, messageId: String): Result {
        // The key is "<chatId>_<messageId>". It is removed first, so only one caller gets the job.
        val job = UploadJobStore.uploadJobs.remove(chatId + "_" + messageId)
        job?.cancel()
        // Waits until the cancelled upload has actually finished.
        job?.join()
        // True only when an upload was found.
        return Result.success(job != null)
    }
}
