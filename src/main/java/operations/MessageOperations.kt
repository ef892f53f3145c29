package operations

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import messageactions.MessageAction

/** What is done to a message from the chat screen (its long-press menu, or a swipe to reply). */
object MessageOperations {
    /**
     * empty() gives neither an action nor a message; both fields default to null.
     */
    data class MessageOperationData(val action: MessageAction? = null, val message: Message? = null) {
        companion object {
            fun empty() = MessageOperationData()
        }
    }
}
