/*
 * Looks up the bot for a custom action, starts a trigger for it through the view model and reports
 * the outcome to the view model's start-chat success or failure callbacks.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.salesiqembed.android.tracking.UTSUtil
import app.errors.ErrorCode
import app.result.Failure
import extensions.isNotNull
import app.result.Result

internal class CustomActionTrigger(
    private val actionName: String,
    private val viewModel: ChatViewModel,
    private val chatId: String,
    private val isVisitorAction: Boolean
) {
    suspend fun execute(): Result {
        val bot = if (actionName.isNotNull()) {
            UTSUtil.getBot("custom_actions", actionName)
        } else {
            UTSUtil.getBot("widget_interaction", null)
        }
        // Without a bot, this returns a NoBotFound failure before any trigger is sent.
        val botId = bot?.id ?: return Result.failure(
            Failure(ErrorCode.NoBotFound.errorCode)
        )
        val response = viewModel.initiateTrigger(botId, chatId, !isVisitorAction)
        if (response.isSuccess()) {
            viewModel.invokeStartChatCallback(chatId)
        } else if (!response.isSuccess()) {
            // A failed result is assumed to always carry a Failure; a missing one throws here.
            val err = response.getError()!!
            viewModel.invokeStartChatCallbackFailure(chatId, err)
            // The acknowledgement key is cleared only on failure, after the failure callback has
            // run.
            viewModel.setAcknowledgementKey(null)
        }
        // The trigger's result is returned unchanged on both paths.
        return response
    }
}
