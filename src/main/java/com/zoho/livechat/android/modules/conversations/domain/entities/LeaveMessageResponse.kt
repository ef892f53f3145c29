package com.zoho.livechat.android.modules.conversations.domain.entities

/** The chat server's answer to a message left on a missed conversation. */
class LeaveMessageResponse(private val conversationStarted: Boolean, private val chatId: String?) {
    fun isConversationStarted(): Boolean = conversationStarted

    /**
     * May be null, since the response does not require a chat id.
     */
    fun getChatId(): String? = chatId
}
