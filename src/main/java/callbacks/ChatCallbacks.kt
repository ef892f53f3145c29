package callbacks

import app.result.Result

/** The app's listeners of the chat: a chat started (or failed to), and events on a chat ("CHAT_MISSED"). */
object ChatCallbacks {
    var startChatListener: ((conversationId: String?, result: Result) -> Unit)? = null
    var chatListener: ((event: String, chat: VisitorChat?) -> Unit)? = null

    fun notifyStartChat(conversationId: String?, result: Result) {
        // With no listener set, the notification is dropped.
        startChatListener?.invoke(conversationId, result)
    }
}
