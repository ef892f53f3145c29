package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.salesiqembed.android.tracking.UTSUtil
import errors.ErrorCode
import extensions.isNotNull
import result.SalesIQResult

internal class CustomActionTrigger(
    private val actionName: String,
    private val viewModel: ChatViewModel,
    private val chatId: String,
    private val isVisitorAction: Boolean
) {
    suspend fun execute(): SalesIQResult {
        val getBot = if (actionName.isNotNull()) {
            UTSUtil.getBot("custom_actions", actionName)
        } else {
            UTSUtil.getBot("widget_interaction", null)
        }
        // With no bot for the action or widget interaction, the trigger is never sent and the
        // failure carries the NoBotFound code.
        val botId = getBot?.id ?: return SalesIQResult.failure(
            SalesIQResult.Error(ErrorCode.NoBotFound.code)
        )
        // The last argument is true when the action does not come from the visitor.
        val response = viewModel.initiateTrigger.execute(botId, chatId, !isVisitorAction)
        if (response.isSuccess) {
            val conversationID = response.data
            viewModel.invokeStartChatCallback(chatId)
        } else if (!response.isSuccess) {
            // A failed result is assumed to always carry a SalesIQResult.Error; any other error
            // type throws here.
            val err = response.error as SalesIQResult.Error
            viewModel.invokeStartChatCallbackFailure(chatId, err)
            // The acknowledgement key is cleared only on failure.
            viewModel.setAcknowledgementKey(null)
        }
        return response
    }
}
