/*
 * Finds the chat by conversation id, then by chat id, and has the view model refresh messages only
 * when no chat or no visitor id is found.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.utils.LiveChatUtil

internal class RefreshChatMessages(
    private val convId: String,
    private val chatId: String,
    private val viewModel: ChatViewModel,
) {
    suspend operator fun invoke() {
        val chat = LiveChatUtil.getChatFromConvID(convId) ?: LiveChatUtil.getChat(chatId)
        if (chat?.visitorid == null) {
            viewModel.refreshMessages(convId, chatId)
        }
    }
}
