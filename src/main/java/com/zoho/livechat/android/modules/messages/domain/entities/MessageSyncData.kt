package com.zoho.livechat.android.modules.messages.domain.entities

/** How far a conversation's transcript has been fetched from the chat server. */
data class MessageSyncData(
    val hasMoreDataAvailableAtBottom: Boolean,
    val isAllMessagesReceivedFromTop: Boolean = false,
)
