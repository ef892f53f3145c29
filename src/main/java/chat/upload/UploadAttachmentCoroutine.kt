/*
 * Forwards an attachment upload to the send-message use case obtained from UploadServices, with no
 * text body and with the file, if one is given, as a one-item list.
 */
package chat.upload

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import java.io.File

/** Sends an attachment message through the send message use case. */
object UploadAttachmentCoroutine {
    suspend operator fun invoke(
        chatId: String,
        messageId: String?,
        senderName: String?,
        senderEmail: String?,
        fileName: String,
        messageType: Message.MessageType,
        attachment: Message.Attachment,
        extras: Message.Extras?,
        file: File?
    ) {
        val sendMessageUseCase = UploadServices.provideSendMessageUseCase(UploadServices.instance)
        // A null file yields a null list rather than an empty one, while a single file becomes a
        // list of exactly one element.
        val files = file?.let { listOf(it) }
        // The message text is passed as null, so the content reaches the use case only through the
        // attachment, extras and files.
        sendMessageUseCase(
            chatId = chatId,
            id = messageId,
            message = null,
            messageType = messageType,
            attachment = attachment,
            extras = extras,
            files = files
        )
    }
}
