package chat.ui

import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlin.jvm.internal.Ref

internal suspend fun unreadCountUpdater(result: Ref.ObjectRef<Any?>, fragment: ChatFragment): Any {
    // The result is stored before the consent check, so it is set even when the count is not
    // reset.
    result.element = ZohoLiveChat.Chats.getUnreadCount()
    if (!LiveChatUtil.requireChatGDPRConsent()) {
        // Throws if currentChat returns null.
        fragment.chatViewModel.updateUnreadCount(fragment.getCurrentChat()!!.chid, 0)
    }
    return Unit
}
