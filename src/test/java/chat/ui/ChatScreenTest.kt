package chat.ui

import android.content.ClipboardManager
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import api.ApiUrls
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.Message.MessageType
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatHost
import com.zoho.livechat.android.utils.LiveChatUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The chat screen's jobs as a visitor meets them in the chat activity, against the chat server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class ChatScreenTest {
    private val host = ChatHost()
    private val screens = mutableListOf<ChatScreen>()

    /** Dialogs shown before (in other tests too) are not this test's. */
    private var dialogsSeen = ShadowDialog.getShownDialogs().size

    @After
    fun tearDown() {
        screens.forEach { it.controller.pause().stop().destroy() }
        host.close()
    }

    private fun open(vararg said: String, change: (SalesIQChat) -> Unit = {}): ChatScreen {
        host.existing("conv1", "chat1", said.toList())
        host.store.updateChat("chat1", change)
        return ChatScreen(host, "conv1").also { screens.add(it) }
    }

    private fun ChatScreen.view(id: Int): View = activity.findViewById(id)!!

    private fun ChatScreen.shown(id: Int) = view(id).visibility == View.VISIBLE

    /** The dialog shown since the last one looked at. */
    private fun dialog(): AlertDialog {
        val dialog = host.await { ShadowDialog.getShownDialogs().drop(dialogsSeen).lastOrNull { it.isShowing } }
        dialogsSeen = ShadowDialog.getShownDialogs().size
        return dialog as AlertDialog
    }

    private fun AlertDialog.click(button: Int) {
        getButton(button).performClick()
        host.await { true }
    }

    private fun AlertDialog.pick(item: String) {
        val items = (0 until listView.adapter.count).map { listView.adapter.getItem(it).toString() }
        listView.performItemClick(null, items.indexOf(item), 0)
        host.await { true }
    }

    private fun ChatScreen.longPress(text: String) = row(text).findViewById<View>(R.id.message_bubble)!!.performLongClick()

    @Test
    fun opensAConversationAndListsItsMessagesInTheirHolders() {
        val screen = open("Hello", "How can I help?")
        screen.awaitRow { it == "How can I help?" }
        assertEquals(listOf("Hello", "How can I help?"), screen.rows())
        val kinds = listOf(MessageType.File to "audio/mp4", MessageType.File to "text/plain", MessageType.WidgetInputTelephone to null,
            MessageType.WidgetInputName to null, MessageType.WidgetInputDropdown to null, MessageType.WidgetMultiSelect to null)
        host.store.putMessages(kinds.mapIndexed { i, (type, mime) ->
            Message("k$i", "chat1", messageType = type, time = Long.MAX_VALUE - 10 + i, attachment = Message.Attachment(mimeType = mime), extras = Message.Extras())
        })
        val adapter = screen.fragment.getMessageAdapter()
        host.await { adapter.itemCount == 8 }
        val holders = (0 until 8).map { adapter.createViewHolder(screen.view(R.id.message_list) as RecyclerView, adapter.getItemViewType(it)) }
        assertEquals(
            listOf("BaseMessageHolder", "BaseMessageHolder", "FileMessageViewHolder", "AttachmentViewHolder", "PhoneInputHolder",
                "InputCardHolder", "DropdownMessageHolder", "SelectionMessageHolder"),
            holders.map { it.javaClass.simpleName })
        assertTrue(holders.first().isIncoming)
    }

    @Test
    fun followsTheLiveEvents() {
        ApiUrls.settings().edit().putLong("chat_waiting_time", 60).commit()
        val screen = open("Hello") { it.rchatid = "r1" }
        host.store.updateChat("chat1") { it.attenderName = "Ann"; it.waitingTimerStartTime = System.currentTimeMillis() }
        screen.broadcast("refreshchat", "chid" to "chat1", "StartWaitingTimer" to true)
        host.await { screen.activity.supportActionBar!!.title == "Ann" }
        host.await { (screen.view(R.id.queue_banner) as TextView).text.startsWith("Waiting for an operator: ") }
        screen.broadcast("ontyping", "chid" to "r1", "typing" to true)
        assertEquals("W0", screen.activity.supportActionBar!!.subtitle)
        screen.broadcast("ontyping", "chid" to "r1", "typing" to false)
        assertNull(screen.activity.supportActionBar!!.subtitle)
        host.broadcasts.clear()
        screen.broadcast("chattimerstart", "chid" to "chat1", "endtimerstart" to System.currentTimeMillis(), "endtimertime" to 30)
        assertTrue((screen.view(R.id.timer_banner) as TextView).text.startsWith("The chat ends in "))
        host.await { host.broadcasts.any { it.getStringExtra("message") == "refreshchat" } }
        screen.broadcast("endchattimer", "chat_id" to "chat1")
        assertFalse(screen.shown(R.id.timer_banner))
        host.await { host.store.chat("chat1")!!.waitingTimerStartTime == 0L }
        host.server.operatorMessage("conv1", "said while reconnecting")
        screen.broadcast("wmsconnect")
        assertFalse(screen.view(R.id.message_input).isEnabled)
        screen.awaitRow { it == "said while reconnecting" }
        screen.broadcast("networkstatus")
        assertTrue(screen.view(R.id.message_input).isEnabled)
        assertFalse(screen.shown(R.id.reconnect_banner))
        screen.broadcast("chattimerstart", "chid" to "chat1", "endtimerstart" to System.currentTimeMillis(), "endtimertime" to 30)
        screen.broadcast("refreshchat", "chid" to "chat1", "endchat" to true)
        host.await { !screen.shown(R.id.timer_banner) }
        screen.broadcast("closeui")
        assertTrue(screen.activity.isFinishing)
    }

    @Test
    fun eventsOfAnotherChatOrAClosedChatChangeNothing() {
        val screen = open("Hello")
        screen.broadcast("endchattimer", "chat_id" to "other")
        host.store.putChat(SalesIQChat("chat2", "conv2", status = 4))
        screen.broadcast("refreshchat", "chid" to "chat2")
        assertEquals("chat1", screen.fragment.getCurrentChat()!!.chid)
        screen.broadcast("refreshchat", "chid" to "chat2", "offlinecase" to true)
        host.await { screen.fragment.getCurrentChat()!!.chid == "chat2" }
        assertFalse(screen.view(R.id.message_input).isEnabled)
        screen.broadcast("closeui")
        assertFalse(screen.activity.isFinishing)
    }

    @Test
    fun withoutANetworkTheReconnectBannerShows() {
        val screen = open("Hello")
        val connectivity = screen.activity.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(null)
        screen.broadcast("networkstatus")
        assertTrue(screen.shown(R.id.reconnect_banner))
        assertFalse(screen.view(R.id.message_input).isEnabled)
    }

    @Test
    fun aTriggeredChatWaitsForItsBot() {
        ApiUrls.settings().edit().putLong("chat_waiting_time", 60).commit()
        val screen = open("Hello")
        screen.broadcast("triggered_chat", "bot_id" to "b1", "has_to_wait" to true)
        assertEquals(0.5f, screen.view(R.id.chat_content).alpha)
        assertTrue(screen.shown(R.id.queue_banner))
        host.await { host.server.conversations.getValue("conv1").get("connection") }
        screen.broadcast("triggered_chat", "bot_id" to "b2")
        assertEquals(0.5f, screen.view(R.id.chat_content).alpha)
        screen.broadcast("refreshchat", "chid" to "chat1", "StartWaitingTimer" to true)
        host.await { !screen.shown(R.id.queue_banner) }
        screen.broadcast("triggered_chat", "bot_id" to "b1")
        assertEquals(1f, screen.view(R.id.chat_content).alpha)
    }

    @Test
    fun actsOnMessagesFromALongPressAndASwipe() {
        val screen = open("Hello")
        screen.send("Hi")
        screen.longPress("Hi [Sent]")
        dialog().pick("Copy")
        val clipboard = screen.activity.getSystemService(ClipboardManager::class.java)!!
        assertEquals("Hi", clipboard.primaryClip!!.getItemAt(0).text)
        screen.longPress("Hi [Sent]")
        dialog().pick("Edit")
        screen.send("Hi there")
        screen.awaitRow { it == "Hi there [Sent]" }
        host.await { host.server.messages.getValue("conv1")[1].get("content").asString == "Hi there" }
        ReplyMessageHandler(screen.fragment)(screen.fragment.getMessageAdapter().messages[0])
        assertTrue(screen.shown(R.id.operation_bar))
        screen.send("Welcome back")
        assertEquals("Hello", host.await { host.store.messages("CHAT_ID = ?", "chat1").find { it.content == "Welcome back" && it.status == Message.Status.Sent } }.repliedMessage!!.content)
        screen.longPress("Hi there [Sent]")
        dialog().pick("Delete")
        dialog().click(DialogInterface.BUTTON_POSITIVE)
        host.await { host.server.messages.getValue("conv1")[1].get("isDeleted")?.asBoolean }
        ApiUrls.settings().edit().putString("base_url", "http://127.0.0.1:1").commit()
        screen.send("Lost")
        screen.longPress("Lost [Failure]")
        ApiUrls.settings().edit().putString("base_url", host.server.url).commit()
        dialog().pick("Retry")
        screen.awaitRow { it == "Lost [Sent]" }
    }

    @Test
    fun aClosedChatOffersOnlyToLeave() {
        val screen = open("Hello")
        host.store.updateChat("chat1") { it.status = 4 }
        screen.broadcast("validate_conversation_for_deletion")
        dialog().click(DialogInterface.BUTTON_POSITIVE)
        assertTrue(screen.activity.isFinishing)
    }

    @Test
    fun readingTheChatClearsItsUnreadCount() {
        open("Hello") { it.unreadCount = 3 }
        host.await { host.store.chat("chat1")!!.unreadCount == 0 }
    }

    @Test
    fun aFeedbackCardAsksForFeedback() {
        val screen = open("Hello")
        host.store.putMessages(listOf(Message("f1", "chat1", content = "Rate us", time = System.currentTimeMillis() + 60_000, attachment = Message.Attachment(rating = "4"))))
        screen.row("Rate us").findViewById<View>(R.id.message_bubble)!!.performClick()
        val dialog = dialog()
        assertEquals(4f, dialog.findViewById<RatingBar>(R.id.feedback_rating)!!.rating)
        dialog.findViewById<EditText>(R.id.feedback_comment)!!.setText("Quick")
        dialog.click(DialogInterface.BUTTON_POSITIVE)
        val feedback = host.await { host.server.conversations.getValue("conv1").getAsJsonObject("feedback") }
        assertEquals("Quick", feedback.get("feedback").asString)
    }

    @Test
    fun asksForTranslationConsentAndTellsTheServer() {
        ApiUrls.settings().edit().putInt("google_translate_consent_config", 2).putString("google_translate_policy_url", "https://example.com").commit()
        val screen = open("Hello")
        screen.broadcast("refreshchat", "chid" to "chat1", "istranslated" to true, "lang" to "fr")
        val dialog = dialog()
        assertEquals("f0 h0", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.click(DialogInterface.BUTTON_POSITIVE)
        val consent = host.await { host.server.translateConsents.firstOrNull() }
        assertEquals(listOf("visitor1", "fr", "true"), listOf("visitorId", "lang", "accepted").map { consent.get(it).asString })
    }

    @Test
    fun sendsTheAppsLogsFromTheMenu() {
        val screen = open("Hello")
        LiveChatUtil.log("a line of the app's log")
        shadowOf(screen.activity).clickMenuItem(R.id.send_logs)
        dialog().click(DialogInterface.BUTTON_POSITIVE)
        host.await { host.server.uploads.values.singleOrNull()?.decodeToString()?.contains("a line of the app's log") }
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
