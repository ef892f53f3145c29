package chat.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.attachment.BaseMessageHolder
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatHost
import com.zoho.livechat.android.ui.activities.ChatActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The chat screen as the app opens it on a conversation (ChatActivity), and what a visitor sees and does there. */
class ChatScreen(private val host: ChatHost, conversationId: String) {
    /**
     * The conversation to show is passed in the launch intent under "conversation_id".
     */
    val controller = Robolectric.buildActivity(ChatActivity::class.java, Intent().putExtra("conversation_id", conversationId)).setup()
    val activity: ChatActivity = controller.get()
    /**
     * The activity must host exactly one fragment, the ChatFragment; single() fails otherwise.
     */
    internal val fragment = activity.supportFragmentManager.fragments.single() as ChatFragment

    private val list: RecyclerView = activity.findViewById(R.id.message_list)!!

    /** The rows the list shows (laid out as the next frame draws it): each message's text, and its status when it shows one. */
    fun rows(): List<String> = children().map(::rowText)

    private fun rowText(row: View): String {
        // The status counts only while it is shown; a hidden one adds nothing to the row's text.
        val status = row.findViewById<ImageView>(R.id.message_status)!!.takeIf { it.isShown }?.contentDescription
        // For example, "Hi" with a shown status of Sent reads "Hi [Sent]".
        return row.findViewById<TextView>(R.id.message_text)!!.text.toString() + (status?.let { " [$it]" } ?: "")
    }

    fun children(): List<View> {
        // Advancing the main looper by 20 ms lets the list lay out before its children are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** The row that shows the text (and status): it is waited for. */
    fun row(text: String): View = host.await { children().find { rowText(it) == text } }

    /** The row that shows the message at the position. */
    fun rowAt(position: Int): View = host.await { children().let { list.findViewHolderForAdapterPosition(position)?.itemView } }

    /** The list reuses the row for the message at the position, as it does with a row scrolled out of sight. */
    fun reuse(row: View, position: Int) = fragment.getMessageAdapter().onBindViewHolder(list.getChildViewHolder(row) as BaseMessageHolder, position)

    /** Waits until the list shows a row of which [row] holds. */
    fun awaitRow(row: (String) -> Boolean): String = host.await { rows().find(row) }

    fun type(text: String) = activity.findViewById<TextView>(R.id.message_input)!!.setText(text)

    fun send(text: String) {
        type(text)
        activity.findViewById<TextView>(R.id.send_button)!!.performClick()
    }

    /** A "receivelivechat" broadcast with the message and extras given. */
    fun broadcast(message: String, vararg extras: Pair<String, Any>) {
        val intent = Intent("receivelivechat").putExtra("message", message)
        // Booleans go in as boolean extras and every other value as its string, so 30 arrives as
        // "30".
        extras.forEach { (key, value) -> if (value is Boolean) intent.putExtra(key, value) else intent.putExtra(key, value.toString()) }
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
        host.await { true }
    }

    /** The visitor attaches the file: the file picker (Android's) gives it back. */
    fun pick(file: File) {
        activity.findViewById<View>(R.id.attach_button)!!.performClick()
        // The attach click must have started the picker for a result; that request is answered
        // with the file's Uri.
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }
}
