package chat.ui

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil

private suspend fun feedbackDialogLauncher(message: Message, fragment: ChatFragment): Any {
    // A missing rating or an expired feedback window shows nothing.
    if (message.attachment?.rating != null && !fragment.getChatViewModel().isFeedbackExpired()) {
        LiveChatUtil.showFeedbackDialog(
            fragment.view?.context,
            currentChat(fragment),
            message.attachment!!.rating!!.toInt()
        )
    }
    return Unit
}
