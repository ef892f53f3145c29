package chat.ui

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil

internal suspend fun feedbackDialogLauncher(message: Message, fragment: ChatFragment): Any {
    // A missing rating or an expired feedback window shows nothing.
    if (message.attachment?.rating != null && !fragment.chatViewModel.isFeedbackExpired()) {
        LiveChatUtil.showFeedbackDialog(
            fragment.view?.context,
            fragment.getCurrentChat(),
            message.attachment!!.rating!!.toInt()
        )
    }
    return Unit
}
