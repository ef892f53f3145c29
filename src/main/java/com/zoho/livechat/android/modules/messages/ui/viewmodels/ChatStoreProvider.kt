/*
 * Supplies the ChatStore for the current application, throwing when getApplication returns null.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.provider.MobilistenInitProvider
import store.ChatStore

internal class ChatStoreProvider : () -> ChatStore {
    override fun invoke(): ChatStore {
        return ChatStore.getInstance(MobilistenInitProvider.getApplication()!!)
    }
}
