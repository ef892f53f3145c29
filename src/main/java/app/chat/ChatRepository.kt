package app.chat

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.data.local.ConversationsLocalDataSource
import com.zoho.livechat.android.modules.conversations.data.remote.entities.ConversationResponse

import api.ConversationsApi
import cache.ConversationCache
import connection.ChatConnection
import connector.ChatConnector
import extensions.toLongOrZero
import mapper.ConversationMapper
import remote.ConversationsRemoteDataSource

import kotlinx.coroutines.CoroutineScope

/**
 * Dependencies are created lazily, on first use, so loading this object builds none of them.
 */
internal object ChatRepository {
    private val conversationCache by lazy { ConversationCache.getInstance() }

    private val conversationMapper by lazy { ConversationMapper() }

    private val localDataSource by lazy { ConversationsLocalDataSource.getInstance() }

    private val remoteDataSource by lazy { ConversationsRemoteDataSource() }

    private val conversationsApi by lazy { ConversationsApi.getInstance() }

    private val chatConnector by lazy { ChatConnector() }

    // Statuses 1 and 5 are still matched when the row carries a visitor id.
    val statusSelection: (Int) -> CharSequence = { status ->
        if (status != 1 && status != 5) "STATUS != ? " else "(STATUS != ? OR (STATUS == '$status' AND VISITORID IS NOT NULL))"
    }

    /**
     * Takes the second element of a pair, ignoring the first.
     */
    val pairValue: (Pair<*, String>) -> CharSequence = { it.second }

    /**
     * Matches a pair when its second element is in values; an empty list matches nothing.
     */
    fun hasValueIn(values: List<String>): (Pair<*, String>) -> Boolean = { values.contains(it.second) }

    // Bot-attended triggered chats wait for the bot wait time before reconnecting.
    fun reconnectCoroutine(
        chat: SalesIQChat,
        sessionId: String,
        response: ConversationResponse
    ): suspend CoroutineScope.() -> Unit = {
        if (chat.isBotAttender && chat.isTriggeredChat) {
            // Fixed 3 second wait before asking for the bot wait time.
            kotlinx.coroutines.delay(3000)
            // A missing or non-numeric wait time becomes 0 through toLongOrZero, so only the fixed
            // 3 seconds apply.
            val BotWaitTime = conversationsApi.getBotWaitTime(sessionId, response.chatId)
            // The wait time is in seconds; 5 gives a 5000 ms delay.
            kotlinx.coroutines.delay(
                BotWaitTime.data.toLongOrZero() * 1000
            )
        }
        chatConnector.connect(
            sessionId,
            response.id,
            response.chatId,
            response.wmsChatId,
            previousSID = null,
            remoteSID = null,
            previousChatID = null,
            triggerProactiveChat = false,
            reconnectMode = ChatConnection.ReconnectMode.Reconnection,
            isChatFinalMessageReceived = false
        )
    }
}
