package com.zoho.livechat.android.models

/**
 * A conversation as the local store keeps it. [convID] is its id on the chat server (the acknowledgement key),
 * [chid] the app's chat id. Status 2 is open, 3 missed, 4 closed. [question] is what the visitor asked in the
 * form that started it. [rchatid] is the chat's id on the realtime channel (typing is told by it); [attenderName] who
 * answers; [waitingTimerStartTime] when the visitor started waiting for an answer (0: not waiting).
 */
class SalesIQChat(
    var chid: String = "",
    var convID: String? = null,
    var visitorid: String? = null,
    var status: Int = 2,
    var unreadCount: Int = 0,
    var draft: String? = null,
    var showQueue: Boolean = false,
    var isBotAttender: Boolean = false,
    var isTriggeredChat: Boolean = false,
    var isAllMessagesReceivedFromTop: Boolean = false,
    var hasMoreDataAvailableAtBottom: Boolean = false,
    var lastSyncTime: Long? = null,
    var question: String? = null,
    var rchatid: String? = null,
    var attenderName: String? = null,
    var waitingTimerStartTime: Long = 0,
) {
    /** The queue position is shown while the server gives one; otherwise the screen shows a waiting timer. */
    fun canShowQueue(): Boolean = showQueue
}
