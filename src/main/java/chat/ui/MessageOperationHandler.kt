/*
 * Routes a chosen message action to its effect. Copy puts text on the clipboard, Edit and Reply
 * open the fragment's operation panel, and Delete asks for confirmation before removing the
 * message through the fragment's view model. Retry resends through the fragment. Any other action
 * is only logged.
 */
package chat.ui

import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.ThemeUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import dialogs.AlertDialogBuilder
import extensions.Checks
import messageactions.MessageAction
import operations.MessageOperations

internal class MessageOperationHandler(private val fragment: ChatFragment) : (MessageOperations.MessageOperationData) -> Unit {

    override fun invoke(messageOperationData: MessageOperations.MessageOperationData) {
        handleMessageAction(messageOperationData)
    }

    fun handleMessageAction(messageOperationData: MessageOperations.MessageOperationData) {
        when (messageOperationData.action) {
            MessageAction.Copy -> {
                // Comment is used only when content is null, not when it is empty; if both are
                // null, nothing is copied.
                val copyText = messageOperationData.message?.content ?: messageOperationData.message?.comment
                if (copyText != null) {
                    LiveChatUtil.copyText(copyText)
                }
            }

            MessageAction.Edit,
            MessageAction.Reply -> {
                fragment.openMessageOperation(messageOperationData)
            }

            MessageAction.Delete -> {
                // Without an attached activity no dialog is built, so Delete silently does
                // nothing.
                if (fragment.activity != null) {
                    AlertDialogBuilder.showDialog(
                        fragment.requireActivity(),
                        fragment.getString(R.string.T2),
                        fragment.getString(if (Checks.hasText(messageOperationData.message?.uniqueID)) R.string.Q2 else R.string.P2),
                        fragment.getString(R.string.S2),
                        { dialog, _ ->
                            dialog.dismiss()
                            val message = messageOperationData.message
                            // A conversation id decides whether the server may know the message; a
                            // message without one is only deleted locally, by chat id and message
                            // id.
                            if (message?.conversationId != null) {
                                val viewModel = fragment.chatViewModel
                                // Messages that failed to send are removed locally even when they
                                // carry a conversation id.
                                if (message.status == Message.Status.Failure) {
                                    viewModel.deleteMessage(
                                        message.chatId,
                                        message.id
                                    )
                                } else {
                                    // Remote deletion needs a non-null uniqueID here, because the
                                    // double-bang throws on null.
                                    viewModel.deleteMessageFromRemote(
                                        message.conversationId,
                                        message.uniqueID!!
                                    )
                                }
                            } else if (message != null) {
                                // A null message skips deletion entirely.
                                fragment.chatViewModel.deleteMessage(
                                    message.chatId,
                                    message.id
                                )
                            }
                        },
                        ThemeUtil.getAttrColor(fragment.activity, R.attr.u1),
                        fragment.getString(R.string.R2),
                        { dialog, _ -> dialog.dismiss() },
                        cancelable = true
                    )
                }
            }

            // A null message leaves retry with nothing to resend.
            MessageAction.Retry ->
                messageOperationData.message?.let { fragment.retryMessage(it) }

            else -> LiveChatUtil.log("Unhandled message action: " + messageOperationData.action)
        }
    }
}
