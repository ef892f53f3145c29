package com.zoho.livechat.android

import chat.common.ApplicationManager
import com.zoho.livechat.android.provider.MobilistenInitProvider
import store.ChatStore

object ZohoLiveChat {
    /** Null until the app's process has started the chat (its init provider). */
    fun getApplicationManager(): ApplicationManager? = ApplicationManager.takeIf { MobilistenInitProvider.getApplication() != null }

    /**
     * getUnreadCount throws NullPointerException before the init provider has run, while
     * getApplicationManager then gives null.
     */
    object Chats {
        /** The messages not yet read in all the visitor's chats. */
        fun getUnreadCount(): Int = ChatStore.getInstance(MobilistenInitProvider.getApplication()!!).chats(null).sumOf { it.unreadCount }
    }
}
