package com.zoho.livechat.android.modules.messages.domain.entities

import downloads.DownloadType

/**
 * A chat message as the local store and the chat server keep it (stored as its JSON). [id] is the client's id,
 * [uniqueID] the server's; [time] orders the conversation (the server time once the server has it).
 */
data class Message(
    val id: String,
    val chatId: String,
    val conversationId: String? = null,
    val uniqueID: String? = null,
    val content: String? = null,
    val messageType: MessageType = MessageType.Text,
    val status: Status = Status.Sending,
    val sender: String? = null,
    val time: Long = 0,
    val attachment: Attachment? = null,
    val extras: Extras? = null,
    val meta: Meta? = null,
    val repliedMessage: Message? = null,
    val respondedMessage: RespondedMessage? = null,
    val isDeleted: Boolean = false,
    val isRead: Boolean = false,
    val isTyping: Boolean = false,
) {
    /** A message sent in place of several others (send all as one) names them in its extras. */
    val isChainedMessage: Boolean
        get() = !extras?.chainedMessageIds.isNullOrEmpty()

    enum class MessageType { Text, File, Question }

    enum class MessagePosition { Top, Bottom }

    enum class Status { Sending, Uploading, Sent, Failure }

    /** A feedback card carries the rating asked for. */
    data class Attachment(
        val url: String? = null,
        val fileName: String? = null,
        val fileSize: Long? = null,
        val mimeType: String? = null,
        val kind: String? = null,
        val rating: String? = null,
    )

    data class Extras(
        val localFilePath: String? = null,
        val localFileName: String? = null,
        val localFileSize: Long? = null,
        val downloadType: DownloadType? = null,
        val chainedMessageIds: List<String>? = null,
    )

    /** typingDelay: seconds the message shows as typing before it is shown. */
    data class Meta(val typingDelay: Long? = null)

    /** An answer to a bot's question, sent with the message. */
    class RespondedMessage
}
