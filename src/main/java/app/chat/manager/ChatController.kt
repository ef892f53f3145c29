package app.chat.manager

import com.zoho.livechat.android.utils.LiveChatUtil
import events.ChatEventRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ChatController {
    /** Tells the app's chat listener of the event on the conversation. */
    suspend fun notifyChatState(conversationId: String, request: ChatEventRequest) {
        // The lookup runs on the IO dispatcher. The listener is then called on the caller's own
        // context.
        val chat = withContext(Dispatchers.IO) { LiveChatUtil.getChatFromConvID(conversationId) }
        LiveChatUtil.triggerChatListener(request.event, chat)
    }
}
