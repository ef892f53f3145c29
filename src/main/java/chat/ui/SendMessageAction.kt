/*
 * Sends a message's content, using the visitor id and chid of the current chat. When the sender's
 * callback runs, it reports an end-of-chat update for the conversation if one exists, then marks
 * the message sent. The current chat is read again at each step.
 */
package chat.ui

import androidx.lifecycle.lifecycleScope
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import events.ChatEvent
import events.ChatEventRequest
import kotlinx.coroutines.launch
import app.chat.manager.ChatController
import messaging.MessageSender

internal class SendMessageAction(
    private val message: Message,
    private val fragment: ChatFragment,
) : () -> Unit {

    override fun invoke() { sendMessage() }

    fun sendMessage() {
        MessageSender(
            message.content,
            fragment.getCurrentChat()?.visitorid,
            message.id,
            fragment.getCurrentChat()?.chid
        ) { groupId, endOfChat, endReason ->
            if (fragment.getCurrentChat()?.convID != null) {
                // Notification runs in the fragment's lifecycle scope, so it stops with that
                // scope.
                fragment.lifecycleScope.launch {
                    ChatController.notifyChatState(
                        fragment.getCurrentChat()?.convID!!,
                        ChatEventRequest.from(ChatEvent.Update(endOfChat, endReason))
                    )
                }
            }
            // Runs whether or not a conversation id was present.
            fragment.markMessageSent(groupId, endOfChat)
        }.send()
    }
}
