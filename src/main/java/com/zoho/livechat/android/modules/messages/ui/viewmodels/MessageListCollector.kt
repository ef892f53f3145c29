/*
 * Publishes each emitted message list to the view model's message state and launches a check that
 * clears reply or edit state whose target was deleted.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class MessageListCollector(
    private val scope: CoroutineScope,
    private val viewModel: ChatViewModel,
) : FlowCollector<List<Message>> {
    override suspend fun emit(value: List<Message>) {
        // Launched, not awaited, so publishing the list does not wait for the check.
        scope.launch {
            ResetDeletedMessageAction(value, viewModel).invoke()
        }
        viewModel.messagesMutableStateFlow.value = value
        // Set once, on the first emission after the initial transcript call completes.
        if (viewModel.isInitialTranscriptCallCompleted && !viewModel.isMessagesReceivedAfterFirstApi) {
            viewModel.isMessagesReceivedAfterFirstApi = true
        }
    }
}
