/*
 * Replaces the view model's transfer-progress state with the latest list.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress

internal class MessageProgressUpdater(private val viewModel: ChatViewModel) {
    suspend fun updateProgress(messages: List<MessageProgress>) {
        viewModel.messageDataTransferProgressMutableStateFlow.value = messages
    }
}
