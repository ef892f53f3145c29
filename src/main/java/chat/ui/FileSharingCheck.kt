/*
 * Reports whether file sharing is enabled; no state is kept.
 */
package chat.ui

import com.zoho.livechat.android.utils.LiveChatUtil

internal object FileSharingCheck : () -> Boolean {

    override fun invoke(): Boolean {
        return LiveChatUtil.isFileSharingEnabled()
    }
}
