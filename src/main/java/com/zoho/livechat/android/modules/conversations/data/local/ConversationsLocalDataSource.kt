package com.zoho.livechat.android.modules.conversations.data.local

/** The store's conversations; the chat code reads them through store.ChatStore. */
class ConversationsLocalDataSource private constructor() {
    companion object {
        /**
         * Built when the companion is first used, and every getInstance gives this one.
         */
        private val instance = ConversationsLocalDataSource()

        fun getInstance(): ConversationsLocalDataSource = instance
    }
}
