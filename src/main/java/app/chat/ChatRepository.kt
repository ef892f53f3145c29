package app.chat

import android.app.Application
import api.ApiClient
import app.result.Failure
import app.result.Result
import chat.domain.messages.ReconnectMode
import com.google.gson.JsonObject
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.modules.conversations.data.local.ConversationsLocalDataSource
import com.zoho.livechat.android.modules.conversations.data.remote.entities.ConversationResponse

import api.ConversationsApi
import cache.ConversationCache
import connector.ChatConnector
import extensions.toLongOrZero
import mapper.ConversationMapper
import remote.ConversationsRemoteDataSource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import store.ChatStore
import java.io.File

/**
 * The chat's messages: the local store, the chat server's message calls, and the conversation reconnect.
 * Dependencies are created lazily, on first use, so loading this object builds none of them.
 */
class ChatRepository private constructor(private val application: Application) {
    val store: ChatStore
        get() = ChatStore.getInstance(application)

    /** Upload progress of the files being sent, by chat id. */
    val progress = MutableStateFlow<Map<String, List<MessageProgress>>>(emptyMap())

    /** Held while a batch of messages is stored; a message not synced in parallel waits for it. */
    val syncLock = Mutex()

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
            val botWaitTime = conversationsApi.getBotWaitTime(sessionId, response.chatId)
            // The wait time is in seconds; 5 gives a 5000 ms delay.
            kotlinx.coroutines.delay(
                (botWaitTime.getValue() as String?).toLongOrZero() * 1000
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
            reconnectMode = ReconnectMode.Type.Reconnection,
            isChatFinalMessageReceived = false
        )
    }

    /** The messages of the chat, or of the conversation when no chat id is given. */
    fun chatMessages(acknowledgementKey: String?, chatId: String?): List<Message> =
        (chatId ?: store.chatFromConvID(acknowledgementKey)?.chid)?.let { store.messages("CHAT_ID = ?", it) }.orEmpty()

    /** Changes the stored message; a message the store does not have fails. */
    fun update(chatId: String?, messageId: String?, change: (Message) -> Message): Result =
        store.updateMessage(chatId, messageId, change)?.let { Result.success(it) }
            ?: Result.failure(Failure(message = "No message $messageId in chat $chatId"))

    /**
     * Sends a message to the chat server (an edit replaces the sent message's text): its files are uploaded
     * first, with their progress, then the message is posted. The store keeps the message as it goes: Sending,
     * Uploading, then Sent as the server gave it back, or Failure.
     */
    suspend fun deliver(message: Message, files: List<File>? = null, edit: Boolean = false): Result {
        var sending = message
        store.putMessages(listOf(sending))
        return try {
            val conversationId = message.conversationId ?: store.chat(message.chatId)?.convID
            for (file in files.orEmpty()) {
                sending = sending.copy(status = Message.Status.Uploading).also { store.putMessages(listOf(it)) }
                val uploaded = ApiClient.upload("/uploads", file) { percent ->
                    progress.update { it + (message.chatId to it[message.chatId].orEmpty().filter { p -> p.messageId != message.id } + MessageProgress(message.id, percent)) }
                }
                if (!uploaded.isSuccess()) return failed(sending, uploaded)
                val url = (uploaded.getValue() as JsonObject).get("url").asString
                sending = sending.copy(attachment = (sending.attachment ?: Message.Attachment(fileName = file.name)).copy(url = url))
            }
            val path = "/conversations/$conversationId/messages"
            val answer = if (edit) ApiClient.call("PUT", path + "/" + sending.uniqueID, sending) else ApiClient.call("POST", path, sending)
            if (!answer.isSuccess()) return failed(sending, answer)
            val sent = ApiClient.gson.fromJson(answer.getValue() as JsonObject, Message::class.java).copy(id = message.id, chatId = message.chatId)
            store.putMessages(listOf(sent))
            Result.success(sent)
        } catch (e: Throwable) {
            failed(sending, Result.failure(Failure(message = e.message, throwable = e)))
        } finally {
            progress.update { it + (message.chatId to it[message.chatId].orEmpty().filter { p -> p.messageId != message.id }) }
        }
    }

    private fun failed(message: Message, result: Result): Result {
        store.putMessages(listOf(message.copy(status = Message.Status.Failure)))
        return result
    }

    /**
     * Fetches a page of the conversation's transcript from the chat server, the messages after [after] or
     * before [before] (the latest ones when neither is given), and stores them under the chat: gives the
     * server's answer (messages, and whether there are more).
     */
    suspend fun fetchTranscript(chatId: String, conversationId: String?, after: Long?, before: Long?): Result {
        val query = listOfNotNull(after?.let { "after=$it" }, before?.let { "before=$it" }, "limit=$PAGE_SIZE").joinToString("&")
        val answer = ApiClient.call("GET", "/conversations/$conversationId/messages?$query")
        if (answer.isSuccess()) {
            val messages = (answer.getValue() as JsonObject).getAsJsonArray("messages").map {
                val m = ApiClient.gson.fromJson(it, Message::class.java)
                // A message the store has under another id (one sent from here) keeps that id.
                m.copy(id = store.messages("CHAT_ID = ? AND UNIQUE_ID = ?", chatId, m.uniqueID.toString()).firstOrNull()?.id ?: m.id, chatId = chatId)
            }
            store.putMessages(messages)
        }
        return answer
    }

    companion object {
        const val PAGE_SIZE = 50
        private var instance: ChatRepository? = null

        @Synchronized
        fun getInstance(application: Application = MobilistenInitProvider.getApplication()!!): ChatRepository =
            instance?.takeIf { it.application === application } ?: ChatRepository(application).also { instance = it }
    }
}
