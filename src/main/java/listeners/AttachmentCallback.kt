package listeners

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import java.io.File

/** What the chat screen does when a message's file or card is tapped. */
interface AttachmentCallback {
    /**
     * onOpenFile gets the local file. onCardClick gets the whole message.
     */
    fun onOpenFile(file: File)

    fun onCardClick(message: Message)
}
