package com.zoho.livechat.android.provider

import appscope.AppScopeProvider
import kotlinx.coroutines.launch
import store.ChatStore

object ChatTimer {
    /** The chat's timer has ended: the chat keeps no waiting start, so a refresh starts no timer again. */
    fun endChatTimerAsync(chatId: String?) {
        // Returns at once; the store is updated later, on the app's scope.
        AppScopeProvider.getScope().launch {
            ChatStore.getInstance(MobilistenInitProvider.getApplication()!!).updateChat(chatId) { it.waitingTimerStartTime = 0 }
        }
    }
}
