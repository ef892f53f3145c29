/*
 * Starts a reply to a message: it records the message's uniqueID as the reply target, then opens
 * the operation panel with only that message filled in.
 */
package chat.ui

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import operations.MessageOperations

internal class ReplyMessageHandler(private val fragment: ChatFragment) : (Message?) -> Unit {

    override fun invoke(message: Message?) {
        onMessageReply(message)
    }

    fun onMessageReply(message: Message?) {
        message?.let {
            // Set before the panel opens; a null message changes nothing.
            fragment.chatViewModel.replyMessageUId.value = it.uniqueID
            fragment.openMessageOperation(MessageOperations.MessageOperationData.empty().copy(message = it))
        }
    }
}
