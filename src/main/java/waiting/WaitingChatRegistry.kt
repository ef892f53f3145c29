package waiting

import com.zoho.livechat.android.modules.conversations.data.local.WaitingChatDetails

/** The triggered chats that wait in the queue, by acknowledgement key (used on the main thread). */
object WaitingChatRegistry {
    /**
     * HashMap is not synchronized, hence main-thread use only. A null key is allowed.
     */
    private val chats = HashMap<String?, WaitingChatDetails>()

    operator fun get(acknowledgementKey: String?): WaitingChatDetails? = chats[acknowledgementKey]

    fun add(acknowledgementKey: String?, details: WaitingChatDetails) {
        chats[acknowledgementKey] = details
    }

    fun remove(acknowledgementKey: String?) {
        chats.remove(acknowledgementKey)
    }
}
