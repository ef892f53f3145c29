package conversationsdata

import android.app.Application
import app.result.Failure
import app.result.Result
import com.google.gson.JsonObject
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.provider.MobilistenInitProvider
import mapper.ConversationMapper
import store.ChatStore

/** Conversations: the local store's conversations and the chat server's answers about them. */
class ConversationsRepository private constructor(private val application: Application) {
    /**
     * The store is looked up on every read, not held by the repository.
     */
    val store: ChatStore
        get() = ChatStore.getInstance(application)

    /** Stores the conversation the chat server answered with, over what the store had for it. */
    fun save(answer: JsonObject): SalesIQChat = ConversationMapper().map(answer, store).also { store.putChat(it) }

    /** Changes the stored conversation; a conversation the store does not have fails. */
    fun update(chatId: String?, change: (SalesIQChat) -> Unit): Result =
        store.updateChat(chatId, change)?.let { Result.success(it) } ?: Result.failure(Failure.CHAT_NOT_FOUND)

    companion object {
        private var instance: ConversationsRepository? = null

        // One instance is kept, and a call with another Application replaces it. The default
        // throws when no application is set. Synchronized, so two threads can't each build one.
        @Synchronized
        fun getInstance(application: Application = MobilistenInitProvider.getApplication()!!): ConversationsRepository =
            instance?.takeIf { it.application === application } ?: ConversationsRepository(application).also { instance = it }
    }
}
