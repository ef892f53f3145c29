package com.zoho.livechat.android.modules.messages.domain.entities

import com.google.gson.JsonElement
import downloads.DownloadType
import java.text.DateFormat
import java.util.Date
import serialization.GsonFactory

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
    /** The text the visitor sent with a file. */
    val comment: String? = null,
) {
    /** Set by the message list on its last message (a bot card answers only there). */
    @Transient
    var isLastMessage: Boolean = false

    /**
     * An empty comment counts as none.
     */
    val hasComment: Boolean
        get() = !comment.isNullOrEmpty()

    /** The time as the screen shows it. */
    val formattedClientTime: String
        get() = DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(time))

    /** A message sent in place of several others (send all as one) names them in its extras. */
    val isChainedMessage: Boolean
        get() = !extras?.chainedMessageIds.isNullOrEmpty()

    /**
     * The ordinals are the message list's view types (ordinal * 2), and its VOICE is entries.size.
     * Adding, removing or reordering entries changes them all: with the 9 shown, VOICE is 9.
     */
    enum class MessageType {
        Text, File, Question, WidgetInputTelephone, WidgetInputName, WidgetInputDropdown, WidgetSingleSelection,
        WidgetMultiSelect, WidgetVideo
    }

    enum class MessagePosition { Top, Bottom }

    enum class Status { Sending, Uploading, Sent, Failure }

    /** A feedback card carries the rating asked for. */
    data class Attachment(
        val url: String? = null,
        val fileName: String? = null,
        val size: Long? = null,
        val mimeType: String? = null,
        val kind: String? = null,
        val rating: String? = null,
    )

    /**
     * The local* fields are filled once the file is on the device; FileDownloader sets them after
     * a download.
     */
    data class Extras(
        val localFilePath: String? = null,
        val localFileName: String? = null,
        val localFileSize: Long? = null,
        val downloadType: DownloadType? = null,
        val chainedMessageIds: List<String>? = null,
        /** A voice message's length in milliseconds, and as shown. */
        val mediaDuration: String? = null,
        val mediaDurationText: String? = null,
    )

    /**
     * typingDelay: seconds the message shows as typing before it is shown. A bot's card: what it shows
     * ([displayCard]) and the answer it asks for ([inputCard]).
     */
    data class Meta(val typingDelay: Long? = null, val displayCard: DisplayCard? = null, val inputCard: InputCard? = null) {
        /**
         * type is the card's kind as a MessageType, and is null when the card names none.
         */
        data class DisplayCard(
            val image: String? = null,
            val phrases: List<Phrase>? = null,
            val linkInfo: LinkInfo? = null,
            val type: MessageType? = null,
        ) {
            data class Phrase(val text: String? = null)

            data class LinkInfo(val url: String? = null, val thumbnailUrl: String? = null)
        }

        /** [options]: texts, or objects with "id" and "text". */
        data class InputCard(
            val placeholder: String? = null,
            val value: String? = null,
            val countryCode: String? = null,
            val error: List<String>? = null,
            val options: JsonElement? = null,
            val minimumSelection: Int = 0,
            val maximumSelection: Int = 0,
        )
    }

    /** A message as JSON (as the chat server and the local store keep it). */
    object Parser {
        /**
         * Malformed JSON throws Gson's JsonSyntaxException rather than giving null.
         */
        fun parse(json: String): Message = GsonFactory.getGson().fromJson(json, Message::class.java)
    }

    /** The visitor's answer to a bot's card, sent with the message: the card's kind, the value (the text shown may hide it), the option's id. */
    data class RespondedMessage(val type: MessageType? = null, val value: String? = null, val id: String? = null)
}
