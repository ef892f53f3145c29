package com.zoho.livechat.android.modules.conversations.data.local

/** The bot a triggered chat waits for. */
data class WaitingChatDetails(val botId: String?, val botName: String?, val isIntelligentTrigger: Boolean)
