/*
 * Posts a conversation's reconnect request to the chat server through ApiClient and hands back
 * ApiClient's Result unchanged.
 */
package connector

import api.ApiClient
import app.result.Result
import chat.domain.messages.ReconnectMode

/** Connects a conversation to the chat server's realtime channel again. */
class ChatConnector {
    /**
     * All parameters but conversationId go in the body under their own names, with null values
     * kept in the map; conversationId only forms the path.
     */
    suspend fun connect(
        sessionId: String,
        conversationId: String,
        chatId: String?,
        wmsChatId: String?,
        previousSID: String?,
        remoteSID: String?,
        previousChatID: String?,
        triggerProactiveChat: Boolean,
        reconnectMode: ReconnectMode.Type,
        isChatFinalMessageReceived: Boolean,
    ): Result = ApiClient.call(
        "POST", "/conversations/$conversationId/connect", mapOf(
            "sessionId" to sessionId, "chatId" to chatId, "wmsChatId" to wmsChatId, "previousSID" to previousSID,
            "remoteSID" to remoteSID, "previousChatID" to previousChatID, "triggerProactiveChat" to triggerProactiveChat,
            "reconnectMode" to reconnectMode, "isChatFinalMessageReceived" to isChatFinalMessageReceived,
        )
    )
}
