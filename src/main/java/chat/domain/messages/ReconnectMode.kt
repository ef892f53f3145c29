package chat.domain.messages

import app.chat.ChatRepository
import app.result.Result
import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData

/**
 * Syncs a conversation's transcript with the chat server: a page of older messages (Top, before the first one
 * the store has from the server or the end given), or, on a reconnect or when the network is back, the messages
 * after the last one (or the start given). Gives, and keeps with the chat, how far the transcript is fetched.
 */
class ReconnectMode(private val repository: ChatRepository) {
    enum class Type { Top, Reconnection }

    /** Hears how a transcript sync went (the messages service takes one). */
    interface TranscriptCallback

    suspend operator fun invoke(
        conversationId: String?,
        acknowledgementKey: String?,
        chatId: String,
        endMessageId: String?,
        startMessageId: String?,
        endTime: Long?,
        startTime: Long?,
        isNetworkMakesAvailableAgain: Boolean,
        syncType: Type,
    ): Result {
        val synced = repository.store.messages("CHAT_ID = ? AND UNIQUE_ID IS NOT NULL", chatId)
        // Null when the id is null or not among the synced messages, so the next fallback is used.
        fun timeOf(uniqueId: String?) = synced.find { it.uniqueID == uniqueId }?.time
        // When the network comes back, newer messages are fetched even for a Top request.
        val newer = syncType == Type.Reconnection || isNetworkMakesAvailableAgain
        // An explicit time wins over the given message's time, which wins over the newest or
        // oldest synced message.
        val answer = repository.fetchTranscript(
            chatId, conversationId ?: repository.store.chat(chatId)?.convID,
            after = if (newer) startTime ?: timeOf(startMessageId) ?: synced.lastOrNull()?.time else null,
            before = if (newer) null else endTime ?: timeOf(endMessageId) ?: synced.firstOrNull()?.time,
        )
        if (!answer.isSuccess()) return answer
        // The answer must carry a boolean "more".
        val more = (answer.getValue() as JsonObject).get("more").asBoolean
        // Only the flag for the direction fetched changes; the other keeps its stored value.
        val chat = repository.store.updateChat(chatId) {
            if (newer) it.hasMoreDataAvailableAtBottom = more else it.isAllMessagesReceivedFromTop = !more
        }
        // For a chat not in the store, both values come from this answer alone.
        return Result.success(
            MessageSyncData(chat?.hasMoreDataAvailableAtBottom ?: (newer && more), chat?.isAllMessagesReceivedFromTop ?: (!newer && !more))
        )
    }
}
