/*
 * Reports whether voice messages are enabled; no state is kept.
 */
package chat.ui

import com.zoho.livechat.android.utils.LiveChatUtil

internal object VoiceMessageCheck : () -> Boolean {

    override fun invoke(): Boolean {
        return LiveChatUtil.isVoiceMessageEnabled()
    }
}
