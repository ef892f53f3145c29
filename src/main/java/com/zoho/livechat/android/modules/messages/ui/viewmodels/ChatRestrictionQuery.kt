/*
 * Wraps LiveChatUtil's multiple-chat restriction check as a suspendable call returning its
 * boolean.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.utils.LiveChatUtil

internal class ChatRestrictionQuery {
    suspend operator fun invoke(): Boolean {
        return LiveChatUtil.checkMultipleChatRestriction()
    }
}
