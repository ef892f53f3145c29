package com.zoho.livechat.android.modules.conversations.data.remote.entities

/** A conversation as the chat server names it: its id, the chat's id and the realtime channel's chat id. */
data class ConversationResponse(val id: String, val chatId: String?, val wmsChatId: String?)
