/*
 * Finds every view of the chat screen once, as the holder is built, and keeps them as fields.
 * content() casts the list's adapter to MessagesAdapter, so it throws if another adapter or none
 * is set.
 */
package chat.ui

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** The views of the chat screen (chat_fragment.xml). */
internal class ChatViewHolder(val rootView: View) {
    val toolbar: Toolbar = find(R.id.chat_toolbar)
    val timerBanner: TextView = find(R.id.timer_banner)
    val queueBanner: TextView = find(R.id.queue_banner)
    val reconnectBanner: TextView = find(R.id.reconnect_banner)
    val connectedBanner: TextView = find(R.id.connected_banner)
    val contentView: View = find(R.id.chat_content)
    val messageList: RecyclerView = find(R.id.message_list)
    val operationBar: View = find(R.id.operation_bar)
    val operationText: TextView = find(R.id.operation_text)
    val operationClose: Button = find(R.id.operation_close)
    val inputView: EditText = find(R.id.message_input)
    val sendButton: Button = find(R.id.send_button)
    val attachButton: Button = find(R.id.attach_button)
    val cameraButton: Button = find(R.id.camera_button)

    /**
     * The !! makes construction throw if the root lacks any of these ids, so each field is
     * non-null once built. rootView is set before any field because it is a constructor property.
     */
    private fun <T : View> find(id: Int): T = rootView.findViewById<T>(id)!!

    /** The messages the list shows. */
    fun content(): List<Message?> = (messageList.adapter as MessagesAdapter).messages
}
