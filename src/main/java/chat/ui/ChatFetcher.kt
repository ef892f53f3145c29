/*
 * Looks up the chat whose chid the fragment currently holds; each call reads it afresh.
 */
package chat.ui

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil

internal class ChatFetcher(private val fragment: ChatFragment) : () -> SalesIQChat? {

    override fun invoke(): SalesIQChat? {
        return LiveChatUtil.getChat(fragment.currentChid)
    }
}
