package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import extensions.orFalse

/**
 * Signals true before the flags change, then copies the current sync state with both flags
 * converted by orFalse.
 */
private fun ChatViewModel.applySyncData(notify: ((Boolean) -> Unit)?, data: MessageSyncData) {
    notify?.invoke(true)
    messagesSyncDataMutableStateFlow.value = messagesSyncDataMutableStateFlow.value.copy(
        data.hasMoreDataAvailableAtBottom.orFalse(),
        data.isAllMessagesReceivedFromTop.orFalse()
    )
}
