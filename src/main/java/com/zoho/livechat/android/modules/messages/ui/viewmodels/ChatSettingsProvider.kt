/*
 * Supplies the ChatRepository for the current application; the non-null assertion throws when no
 * application is available.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.provider.MobilistenInitProvider
import app.chat.ChatRepository

internal class ChatSettingsProvider : () -> ChatRepository {
    override fun invoke(): ChatRepository {
        return ChatRepository.getInstance(MobilistenInitProvider.getApplication()!!)
    }
}
