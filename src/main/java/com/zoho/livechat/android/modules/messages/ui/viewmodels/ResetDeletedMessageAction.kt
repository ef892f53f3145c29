/*
 * Looks in the latest messages for the one being replied to or edited, and resets the view model's
 * message action state if that message is now deleted.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.Message

internal class ResetDeletedMessageAction(
    private val messages: List<Message>,
    private val viewModel: ChatViewModel,
) {
    suspend operator fun invoke() {
        val foundMessage = messages.firstOrNull {
            it.uniqueID == viewModel.replyMessageUId.value || it.uniqueID == viewModel.currentEditMessage.value?.uniqueID
        }
        // When no message matches, the state is left as it is.
        if (foundMessage?.isDeleted == true) {
            viewModel.resetMessageActionState()
        }
    }
}
