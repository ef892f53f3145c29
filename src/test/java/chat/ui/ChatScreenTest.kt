/*
 * Drives the chat activity through ChatScreen under Robolectric with the h1200dp qualifier,
 * against a ChatHost that holds the stored chats, a server and a wait helper. Each test opens
 * conversation conv1 with chat chat1 through open and then acts as a visitor would: sending,
 * long-pressing, broadcasting live events, picking files, playing voice messages and answering bot
 * cards. It then checks the screen, the store or what the server received. dialog() returns only
 * dialogs shown since its previous call, counted in dialogsSeen. After each test every opened
 * screen is destroyed and the host closed.
 */
package chat.ui

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.MediaStore
import android.text.method.PasswordTransformationMethod
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import api.ApiUrls
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.Message.MessageType
import com.zoho.livechat.android.modules.messages.domain.entities.Message.Meta.DisplayCard
import com.zoho.livechat.android.modules.messages.domain.entities.Message.Meta.DisplayCard.LinkInfo
import com.zoho.livechat.android.modules.messages.domain.entities.Message.Meta.DisplayCard.Phrase
import com.zoho.livechat.android.modules.messages.domain.entities.Message.Meta.InputCard
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatHost
import com.zoho.livechat.android.ui.customviews.CircularProgressView
import com.zoho.livechat.android.utils.FileNameFormatter
import com.zoho.livechat.android.utils.VoicePlayer
import com.zoho.livechat.android.utils.LiveChatUtil
import com.google.gson.JsonParser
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.RandomAccessFile
import java.time.Duration
import java.util.concurrent.CountDownLatch

/** The chat screen's jobs as a visitor meets them in the chat activity, against the chat server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class ChatScreenTest {
    /**
     * The host supplies the store, the server, the recorded broadcasts and await. Each test uses
     * await to wait until its block gives a non-null or true result.
     */
    private val host = ChatHost()
    /**
     * Every ChatScreen that open creates is kept here so that tearDown can end its activity.
     */
    private val screens = mutableListOf<ChatScreen>()

    /** Dialogs shown before (in other tests too) are not this test's. */
    private var dialogsSeen = ShadowDialog.getShownDialogs().size

    @After
    fun tearDown() {
        // Each activity goes through pause, stop and destroy before the host is closed.
        screens.forEach { it.controller.pause().stop().destroy() }
        host.close()
    }

    /**
     * The given texts become the messages of conv1 and chat1. change edits the stored chat before
     * ChatScreen starts the activity, so the change is already in the store when the screen opens.
     */
    private fun open(vararg said: String, change: (SalesIQChat) -> Unit = {}): ChatScreen {
        host.existing("conv1", "chat1", said.toList())
        host.store.updateChat("chat1", change)
        return ChatScreen(host, "conv1").also { screens.add(it) }
    }

    private fun ChatScreen.view(id: Int): View = activity.findViewById(id)!!

    /**
     * Only this view's own visibility counts here, unlike isShown, which also needs every parent
     * to be visible.
     */
    private fun ChatScreen.shown(id: Int) = view(id).visibility == View.VISIBLE

    /** The dialog shown since the last one looked at. */
    private fun dialog(): AlertDialog {
        // drop(dialogsSeen) skips dialogs already counted, and lastOrNull picks the newest one
        // still showing, so a dismissed dialog is not returned.
        val dialog = host.await { ShadowDialog.getShownDialogs().drop(dialogsSeen).lastOrNull { it.isShowing } }
        // Counting every dialog shown so far means the next call looks only at dialogs shown after
        // this one.
        dialogsSeen = ShadowDialog.getShownDialogs().size
        // The cast fails with ClassCastException if the dialog found is not an AlertDialog.
        return dialog as AlertDialog
    }

    private fun AlertDialog.click(button: Int) {
        getButton(button).performClick()
        // As after each ChatScreen.broadcast, await runs once with a block that is true at once,
        // before the test reads the outcome.
        host.await { true }
    }

    private fun AlertDialog.pick(item: String) {
        // The item is found by its text; if no item has that text, indexOf gives -1 and that
        // position is clicked.
        val items = (0 until listView.adapter.count).map { listView.adapter.getItem(it).toString() }
        listView.performItemClick(null, items.indexOf(item), 0)
        host.await { true }
    }

    /**
     * The text must match the whole row with its status, as in "Hi [Sent]".
     */
    private fun ChatScreen.longPress(text: String) = row(text).findViewById<View>(R.id.message_bubble)!!.performLongClick()

    @Test
    fun opensAConversationAndListsItsMessagesInTheirHolders() {
        val screen = open("Hello", "How can I help?")
        screen.awaitRow { it == "How can I help?" }
        // The rows come out in the order the messages were said.
        assertEquals(listOf("Hello", "How can I help?"), screen.rows())
        val kinds = listOf(MessageType.File to "audio/mp4", MessageType.File to "text/plain", MessageType.WidgetInputTelephone to null,
            MessageType.WidgetInputName to null, MessageType.WidgetInputDropdown to null, MessageType.WidgetMultiSelect to null)
        // For i from 0 to 5 the times run from Long.MAX_VALUE - 10 to Long.MAX_VALUE - 5, so
        // nothing overflows. The holder list asserted below expects these six after the two opened
        // messages, in the order of kinds.
        host.store.putMessages(kinds.mapIndexed { i, (type, mime) ->
            Message("k$i", "chat1", messageType = type, time = Long.MAX_VALUE - 10 + i, attachment = Message.Attachment(mimeType = mime), extras = Message.Extras())
        })
        val adapter = screen.fragment.getMessageAdapter()
        // The two opened messages plus the six stored ones make 8 items.
        host.await { adapter.itemCount == 8 }
        // The holders are created from each position's view type but not bound, so the check is of
        // which holder class each type maps to. Position 2 (audio/mp4) gets FileMessageViewHolder
        // and position 3 (text/plain) gets AttachmentViewHolder.
        val holders = (0 until 8).map { adapter.createViewHolder(screen.view(R.id.message_list) as RecyclerView, adapter.getItemViewType(it)) }
        assertEquals(
            listOf("BaseMessageHolder", "BaseMessageHolder", "FileMessageViewHolder", "AttachmentViewHolder", "PhoneInputHolder",
                "InputCardHolder", "DropdownMessageHolder", "SelectionMessageHolder"),
            holders.map { it.javaClass.simpleName })
        // The first row, Hello, must be held as incoming.
        assertTrue(holders.first().isIncoming)
    }

    @Test
    fun followsTheLiveEvents() {
        // The waiting time is stored before the screen opens.
        ApiUrls.settings().edit().putLong("chat_waiting_time", 60).commit()
        // The chat gets rchatid r1; the typing events below use chid r1, not chat1.
        val screen = open("Hello") { it.rchatid = "r1" }
        host.store.updateChat("chat1") { it.attenderName = "Ann"; it.waitingTimerStartTime = System.currentTimeMillis() }
        // ChatScreen.broadcast sends Boolean extras as booleans and every other value as its
        // string, so StartWaitingTimer arrives as true.
        screen.broadcast("refreshchat", "chid" to "chat1", "StartWaitingTimer" to true)
        host.await { screen.activity.supportActionBar!!.title == "Ann" }
        // setTitle alone, with no refreshchat, must make the title follow the renamed attender.
        host.store.updateChat("chat1") { it.attenderName = "Bob" }
        screen.broadcast("setTitle")
        host.await { screen.activity.supportActionBar!!.title == "Bob" }
        // The waiting timer started by the refreshchat above is expected to fill the queue banner.
        host.await { (screen.view(R.id.queue_banner) as TextView).text.startsWith("Waiting for an operator: ") }
        // Typing set to true gives the action bar a subtitle, and typing set to false removes it
        // again.
        screen.broadcast("ontyping", "chid" to "r1", "typing" to true)
        assertEquals("W0", screen.activity.supportActionBar!!.subtitle)
        screen.broadcast("ontyping", "chid" to "r1", "typing" to false)
        assertNull(screen.activity.supportActionBar!!.subtitle)
        // Clearing the recorded broadcasts means the wait below passes only on a refreshchat sent
        // after the chat timer starts.
        host.broadcasts.clear()
        // Through ChatScreen.broadcast, the start time and the 30 arrive as strings, not as
        // numbers.
        screen.broadcast("chattimerstart", "chid" to "chat1", "endtimerstart" to System.currentTimeMillis(), "endtimertime" to 30)
        assertTrue((screen.view(R.id.timer_banner) as TextView).text.startsWith("The chat ends in "))
        host.await { host.broadcasts.any { it.getStringExtra("message") == "refreshchat" } }
        // This event names the chat with chat_id instead of chid. It must hide the timer banner
        // and also reset the stored waitingTimerStartTime to 0.
        screen.broadcast("endchattimer", "chat_id" to "chat1")
        assertFalse(screen.shown(R.id.timer_banner))
        host.await { host.store.chat("chat1")!!.waitingTimerStartTime == 0L }
        // The operator's message is sent on the server before wmsconnect disables the input, and
        // its row must still appear.
        host.server.operatorMessage("conv1", "said while reconnecting")
        screen.broadcast("wmsconnect")
        assertFalse(screen.view(R.id.message_input).isEnabled)
        screen.awaitRow { it == "said while reconnecting" }
        // With the default network, networkstatus re-enables the input and hides the reconnect
        // banner.
        screen.broadcast("networkstatus")
        assertTrue(screen.view(R.id.message_input).isEnabled)
        assertFalse(screen.shown(R.id.reconnect_banner))
        // A fresh timer is started so that refreshchat with endchat has a banner to hide.
        screen.broadcast("chattimerstart", "chid" to "chat1", "endtimerstart" to System.currentTimeMillis(), "endtimertime" to 30)
        screen.broadcast("refreshchat", "chid" to "chat1", "endchat" to true)
        host.await { !screen.shown(R.id.timer_banner) }
        // closeui must finish the activity for the chat on screen.
        screen.broadcast("closeui")
        assertTrue(screen.activity.isFinishing)
    }

    @Test
    fun eventsOfAnotherChatOrAClosedChatChangeNothing() {
        val screen = open("Hello")
        // A timer end for another chat, and a refreshchat for chat2 without offlinecase, must both
        // leave the screen on chat1.
        screen.broadcast("endchattimer", "chat_id" to "other")
        // chat2 is stored with status 4, the same status aClosedChatOffersOnlyToLeave gives chat1.
        host.store.putChat(SalesIQChat("chat2", "conv2", status = 4))
        screen.broadcast("refreshchat", "chid" to "chat2")
        assertEquals("chat1", screen.fragment.getCurrentChat()!!.chid)
        // With offlinecase set, the screen switches to chat2, and its input is disabled.
        screen.broadcast("refreshchat", "chid" to "chat2", "offlinecase" to true)
        host.await { screen.fragment.getCurrentChat()!!.chid == "chat2" }
        assertFalse(screen.view(R.id.message_input).isEnabled)
        // After the switch, closeui must not finish the activity.
        screen.broadcast("closeui")
        assertFalse(screen.activity.isFinishing)
    }

    @Test
    fun withoutANetworkTheReconnectBannerShows() {
        val screen = open("Hello")
        val connectivity = screen.activity.getSystemService(ConnectivityManager::class.java)
        // With no active network, networkstatus must show the reconnect banner and disable the
        // input.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        screen.broadcast("networkstatus")
        assertTrue(screen.shown(R.id.reconnect_banner))
        assertFalse(screen.view(R.id.message_input).isEnabled)
    }

    @Test
    fun aTriggeredChatWaitsForItsBot() {
        ApiUrls.settings().edit().putLong("chat_waiting_time", 60).commit()
        val screen = open("Hello")
        // A trigger with has_to_wait dims chat_content to half opacity and shows the queue banner.
        // The wait below passes once the server holds a connection entry for conv1.
        screen.broadcast("triggered_chat", "bot_id" to "b1", "has_to_wait" to true)
        assertEquals(0.5f, screen.view(R.id.chat_content).alpha)
        assertTrue(screen.shown(R.id.queue_banner))
        host.await { host.server.conversations.getValue("conv1").get("connection") }
        // A trigger for another bot, b2, without has_to_wait leaves the dimming that the wait for
        // b1 set.
        screen.broadcast("triggered_chat", "bot_id" to "b2")
        assertEquals(0.5f, screen.view(R.id.chat_content).alpha)
        // The waiting timer's refreshchat hides the queue banner, but the dimming stays until b1
        // triggers again without has_to_wait.
        screen.broadcast("refreshchat", "chid" to "chat1", "StartWaitingTimer" to true)
        host.await { !screen.shown(R.id.queue_banner) }
        screen.broadcast("triggered_chat", "bot_id" to "b1")
        assertEquals(1f, screen.view(R.id.chat_content).alpha)
        // After that, each b1 trigger shows the banner when it carries has_to_wait and hides it
        // when it does not.
        screen.broadcast("triggered_chat", "bot_id" to "b1", "has_to_wait" to true)
        assertTrue(screen.shown(R.id.queue_banner))
        screen.broadcast("triggered_chat", "bot_id" to "b1")
        assertFalse(screen.shown(R.id.queue_banner))
    }

    @Test
    fun actsOnMessagesFromALongPressAndASwipe() {
        val screen = open("Hello")
        screen.send("Hi")
        // The long press opens the message's dialog, and Copy puts only the message text on the
        // clipboard, without its status.
        screen.longPress("Hi [Sent]")
        dialog().pick("Copy")
        val clipboard = screen.activity.getSystemService(ClipboardManager::class.java)!!
        assertEquals("Hi", clipboard.primaryClip!!.getItemAt(0).text)
        // A reply is begun on messages[0] before Edit is picked. The wait below expects the
        // server's second message for conv1 to read Hi there afterwards.
        ReplyMessageHandler(screen.fragment)(screen.fragment.getMessageAdapter().messages[0])
        screen.longPress("Hi [Sent]")
        dialog().pick("Edit")
        screen.send("Hi there")
        screen.awaitRow { it == "Hi there [Sent]" }
        host.await { host.server.messages.getValue("conv1")[1].get("content").asString == "Hi there" }
        ReplyMessageHandler(screen.fragment)(screen.fragment.getMessageAdapter().messages[0])
        // The operation bar shows while the reply to messages[0] is pending.
        assertTrue(screen.shown(R.id.operation_bar))
        screen.send("Welcome back")
        // The sent copy of Welcome back in chat1's store must record Hello as the message it
        // replies to.
        assertEquals("Hello", host.await { host.store.messages("CHAT_ID = ?", "chat1").find { it.content == "Welcome back" && it.status == Message.Status.Sent } }.repliedMessage!!.content)
        screen.longPress("Hi there [Sent]")
        dialog().pick("Delete")
        // Delete asks for confirmation. The wait passes once the server marks the message
        // isDeleted, and ?. yields null, so waiting continues while that field is absent.
        dialog().click(DialogInterface.BUTTON_POSITIVE)
        host.await { host.server.messages.getValue("conv1")[1].get("isDeleted")?.asBoolean }
        // Pointing base_url at port 1 on the loopback address makes this send end in Failure, as
        // the row Lost [Failure] shows.
        ApiUrls.settings().edit().putString("base_url", "http://127.0.0.1:1").commit()
        screen.send("Lost")
        screen.longPress("Lost [Failure]")
        // The address is restored after the long press has opened the dialog but before Retry is
        // picked, so the retry reaches the server and the row turns to Sent.
        ApiUrls.settings().edit().putString("base_url", host.server.url).commit()
        dialog().pick("Retry")
        screen.awaitRow { it == "Lost [Sent]" }
    }

    @Test
    fun aClosedChatOffersOnlyToLeave() {
        val screen = open("Hello")
        // The chat's status is set to 4 after the screen has opened, and the positive button of
        // the dialog the broadcast raises must finish the activity.
        host.store.updateChat("chat1") { it.status = 4 }
        screen.broadcast("validate_conversation_for_deletion")
        dialog().click(DialogInterface.BUTTON_POSITIVE)
        assertTrue(screen.activity.isFinishing)
    }

    @Test
    fun readingTheChatClearsItsUnreadCount() {
        // The chat opens with 3 unread messages, and opening it must bring the stored count to 0
        // with no other action.
        open("Hello") { it.unreadCount = 3 }
        host.await { host.store.chat("chat1")!!.unreadCount == 0 }
    }

    @Test
    fun aFeedbackCardAsksForFeedback() {
        val screen = open("Hello")
        // Its time, a minute ahead, makes the feedback card the newest row, and its rating of "4"
        // must preset the bar to 4.
        host.store.putMessages(listOf(Message("f1", "chat1", content = "Rate us", time = System.currentTimeMillis() + 60_000, attachment = Message.Attachment(rating = "4"))))
        screen.row("Rate us").findViewById<View>(R.id.message_bubble)!!.performClick()
        val dialog = dialog()
        assertEquals(4f, dialog.findViewById<RatingBar>(R.id.feedback_rating)!!.rating)
        dialog.findViewById<EditText>(R.id.feedback_comment)!!.setText("Quick")
        // The comment typed and confirmed reaches the server as the conversation's feedback
        // object.
        dialog.click(DialogInterface.BUTTON_POSITIVE)
        val feedback = host.await { host.server.conversations.getValue("conv1").getAsJsonObject("feedback") }
        assertEquals("Quick", feedback.get("feedback").asString)
    }

    @Test
    fun asksForTranslationConsentAndTellsTheServer() {
        // The consent config and the policy URL are stored before the screen opens.
        ApiUrls.settings().edit().putInt("google_translate_consent_config", 2).putString("google_translate_policy_url", "https://example.com").commit()
        val screen = open("Hello")
        // A refreshchat that marks the chat as translated into fr must raise the consent dialog.
        screen.broadcast("refreshchat", "chid" to "chat1", "istranslated" to true, "lang" to "fr")
        val dialog = dialog()
        assertEquals("f0 h0", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.click(DialogInterface.BUTTON_POSITIVE)
        // Accepting sends a consent that holds the visitor's id, the language, and accepted as the
        // string true.
        val consent = host.await { host.server.translateConsents.firstOrNull() }
        assertEquals(listOf("visitor1", "fr", "true"), listOf("visitorId", "lang", "accepted").map { consent.get(it).asString })
    }

    @Test
    fun sendsTheAppsLogsFromTheMenu() {
        val screen = open("Hello")
        // The line is written to the app's log before the menu item asks to send it.
        LiveChatUtil.log("a line of the app's log")
        shadowOf(screen.activity).clickMenuItem(R.id.send_logs)
        dialog().click(DialogInterface.BUTTON_POSITIVE)
        // The uploaded log must contain that line, and no toast may follow.
        host.await { host.server.uploads.values.singleOrNull()?.decodeToString()?.contains("a line of the app's log") }
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    /** The views of the list's rows (and of a dialog's) that [match]. */
    private fun View.find(match: (View) -> Boolean): View? =
        if (match(this)) this else (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).find(match) } }

    /**
     * A row counts once any view inside it has the id and the text. A view with that id is cast to
     * TextView, so the id must belong to one.
     */
    private fun ChatScreen.rowWith(id: Int, text: String): View = host.await { children().find { it.find { v -> v.id == id && (v as TextView).text == text } != null } }

    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /** The app that shows a file, as the chat screen asks for it: the file's type and what it holds. */
    private fun ChatScreen.opened(): List<String> {
        // nextStartedActivity takes the intent off the queue, so each call sees the next activity
        // started, and !! fails if none was started. The MIME type comes from the intent, and the
        // content is read through the resolver.
        val intent = shadowOf(activity).nextStartedActivity
        return listOf(intent.type!!, activity.contentResolver.openInputStream(intent.data!!)!!.reader().readText())
    }

    /** A message of the operator's with a file the chat server has. */
    private fun receiveFile(id: String, name: String, mimeType: String, bytes: ByteArray) {
        // The bytes are stored on the server under id. The message points at /uploads/<id> with
        // their size and type, and its time, a minute ahead, makes it the newest message.
        host.server.uploads[id] = bytes
        host.store.putMessages(listOf(Message(id, "chat1", messageType = MessageType.File, status = Message.Status.Sent, sender = "operator",
            time = System.currentTimeMillis() + 60_000, attachment = Message.Attachment(host.server.url + "/uploads/" + id, name, bytes.size.toLong(), mimeType))))
    }

    @Test
    fun sendsAPickedFileWithItsProgressAndOpensIt() {
        val screen = open("Hello")
        // The file is sized to 51,200,000 bytes with setLength rather than written, and the screen
        // must refuse it with a dialog.
        screen.pick(File(screen.activity.cacheDir, "video.mp4").also { RandomAccessFile(it, "rw").use { f -> f.setLength(51_200_000) } })
        val tooLarge = dialog()
        assertEquals("The file is too large to send", tooLarge.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The attach button stays disabled while the refusal shows and comes back once it is
        // confirmed.
        assertFalse(screen.view(R.id.attach_button).isEnabled)
        tooLarge.click(DialogInterface.BUTTON_POSITIVE)
        assertTrue(screen.view(R.id.attach_button).isEnabled)
        // A latch with a count of 1 holds the upload on the server until it is counted down, so
        // the progress can be seen mid-upload.
        host.server.uploadGate = CountDownLatch(1)
        screen.pick(File(screen.activity.filesDir, "notes.txt").apply { writeText("my notes") })
        val progress = screen.rowWith(R.id.attachment_file_name, "notes.txt").findViewById<CircularProgressView>(R.id.progress_bar)!!
        // While the upload is held, the progress must be visible and determinate.
        host.await { progress.isShown && !progress.isIndeterminate() }
        host.server.uploadGate!!.countDown()
        // Once open_file shows, the upload has finished, and the server must hold the file's text.
        val row = host.await { screen.rowWith(R.id.attachment_file_name, "notes.txt").takeIf { it.findViewById<View>(R.id.open_file)!!.isShown } }
        assertEquals("my notes", host.server.uploads.values.single().decodeToString())
        // Tapping the uploaded row must open it as text/plain with its content.
        row.findViewById<View>(R.id.text_layout)!!.performClick()
        assertEquals(listOf("text/plain", "my notes"), screen.opened())
    }

    @Test
    fun sendsAPhotoFromTheCamera() {
        val screen = open("Hello")
        screen.view(R.id.camera_button).performClick()
        // The first tap only asks for the camera permission; the capture starts on the tap after
        // the permission is granted.
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen.activity).lastRequestedPermission.requestedPermissions.single())
        shadowOf(screen.activity.application).grantPermissions(Manifest.permission.CAMERA)
        screen.view(R.id.camera_button).performClick()
        val camera = shadowOf(screen.activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The camera's result carries an 8 by 8 bitmap in the data extra.
        shadowOf(screen.activity).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
        val sent = host.await { host.server.messages.getValue("conv1").find { it.get("messageType").asString == "File" } }
        val attachment = sent.getAsJsonObject("attachment")
        assertEquals("image/jpeg", attachment.get("mimeType").asString)
        // The upload's key is the last path segment of the attachment URL, and the size the
        // message states must equal the number of bytes uploaded.
        assertEquals(attachment.get("size").asInt, host.server.uploads.getValue(attachment.get("url").asString.substringAfterLast('/')).size)
    }

    @Test
    fun downloadsAReceivedFileAndOpensIt() {
        val screen = open("Hello")
        receiveFile("1001", "prices.txt", "text/plain", "the price list".toByteArray())
        // The first tap downloads the file; once open_file shows, a second tap opens it.
        screen.rowWith(R.id.attachment_file_name, "prices.txt").findViewById<View>(R.id.text_layout)!!.performClick()
        val row = host.await { screen.rowWith(R.id.attachment_file_name, "prices.txt").takeIf { it.findViewById<View>(R.id.open_file)!!.isShown } }
        row.findViewById<View>(R.id.text_layout)!!.performClick()
        assertEquals(listOf("text/plain", "the price list"), screen.opened())
    }

    @Test
    fun playsPausesAndSeeksAVoiceMessage() {
        // Before the screen opens, every player the shadow prepares is given a duration of 10,000
        // ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, 0) }
        val screen = open("Hello")
        receiveFile("1002", "hello.m4a", "audio/mp4", ByteArray(2048))
        // The voice row is the one that holds a V0 view.
        val voice = host.await { screen.children().find { it.findViewById<View>(R.id.V0) != null } }
        // Before the download, Q0 shows the size: 2048 / 1024 = 2.0 KB.
        assertEquals("2.0 KB", voice.text(R.id.Q0))
        voice.findViewById<View>(R.id.O0)!!.performClick()
        // After the click on O0, the row is found again by Q0 reading 0:10, the full 10,000 ms.
        val downloaded = screen.rowWith(R.id.Q0, "0:10")
        downloaded.findViewById<View>(R.id.O0)!!.performClick()
        // Advancing the main looper by 3,600 ms makes Q0 read 0:03, with seconds shown whole.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600))
        assertEquals("0:03", downloaded.text(R.id.Q0))
        downloaded.findViewById<View>(R.id.O0)!!.performClick()
        // After another click on O0, three more seconds leave Q0 at 0:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("0:03", downloaded.text(R.id.Q0))
        val seekBar = downloaded.findViewById<SeekBar>(R.id.V0)!!
        // x lies three quarters along the track between the paddings. With a width of 200 and
        // paddings of 10, for example, x = 10 + 180 × 0.75 = 145.
        val x = seekBar.paddingLeft + (seekBar.width - seekBar.paddingLeft - seekBar.paddingRight) * 0.75f
        // A down and an up at that x: 75% of 10,000 ms is 7,500 ms, which Q0 must show as 0:07.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, x, 1f, 0)) }
        // idle runs the posted work without moving the clock.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("0:07", downloaded.text(R.id.Q0))
        downloaded.findViewById<View>(R.id.O0)!!.performClick()
        // One more click on O0 and 1,200 ms later Q0 reads 0:08, since 7.5 s plus 1.2 s is 8.7 s,
        // shown whole.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200))
        assertEquals("0:08", downloaded.text(R.id.Q0))
    }

    @Test
    fun aVoiceMessageThePlayerCannotReadIsShownDownloaded() {
        val screen = open("Hello")
        // This row still holds a V0 view. The wait passes once, after the click on O0, U is shown
        // and P0 is present but hidden.
        receiveFile("1003", "song.wma", "audio/x-ms-wma", ByteArray(2048))
        host.await { screen.children().find { it.findViewById<View>(R.id.V0) != null } }.findViewById<View>(R.id.O0)!!.performClick()
        host.await { screen.children().find { it.findViewById<View>(R.id.U)?.isShown == true && it.findViewById<View>(R.id.P0)?.isShown == false } }
    }

    /** The visitor sends a file that holds its name: the position of its message once that has the status. */
    private fun ChatScreen.sendFile(name: String, status: Message.Status): Int {
        // Each file holds its own name as text, so a file opened later can be told apart by its
        // content.
        pick(File(activity.filesDir, name).apply { writeText(name) })
        // indexOfFirst gives -1 until the message exists with that status, and takeIf turns -1
        // into null so the wait goes on.
        return host.await { fragment.getMessageAdapter().messages.indexOfFirst { it?.attachment?.fileName == name && it.status == status }.takeIf { it >= 0 } }
    }

    @Test
    fun aReusedFileRowActsForItsNewMessageOnly() {
        // As in the voice test, every player gets 10,000 ms.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, 0) }
        val screen = open("Hello")
        val (notes, voice) = listOf("notes.txt", "hello.m4a").map { screen.sendFile(it, Message.Status.Sent) }
        // From here on, sends go to port 1 on the loopback address and end in Failure.
        ApiUrls.settings().edit().putString("base_url", "http://127.0.0.1:1").commit()
        val (failedNotes, failedVoice) = listOf("more.txt", "again.m4a").map { screen.sendFile(it, Message.Status.Failure) }
        // rowAt waits for the rows of the two sent messages by their adapter positions.
        val (fileRow, voiceRow) = listOf(notes, voice).map(screen::rowAt)
        // After the sent file's row is rebound to a failed message, tapping it must open nothing.
        // Started activities are cleared first so earlier ones do not count.
        screen.reuse(fileRow, failedNotes)
        shadowOf(screen.activity).clearNextStartedActivities()
        fileRow.findViewById<View>(R.id.text_layout)!!.performClick()
        assertNull(shadowOf(screen.activity).nextStartedActivity)
        screen.reuse(voiceRow, failedVoice)
        // Clicking O0 on a row rebound to the failed voice message must not change the key
        // VoicePlayer holds.
        val playing = VoicePlayer.getCurrentKey()
        voiceRow.findViewById<View>(R.id.O0)!!.performClick()
        assertEquals(playing, VoicePlayer.getCurrentKey())
        // P0 on that row opens the failed message's own file, whose text is its name, again.m4a.
        voiceRow.findViewById<View>(R.id.P0)!!.performClick()
        assertEquals("again.m4a", screen.opened()[1])
        // The row is bound to the sent voice message, O0 is clicked, and the row is rebound to the
        // failed one. 1,200 ms later Q0 must read 0:10, the full 10,000 ms, rather than any
        // progress.
        screen.reuse(voiceRow, voice)
        voiceRow.findViewById<View>(R.id.O0)!!.performClick()
        screen.reuse(voiceRow, failedVoice)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200))
        assertEquals("0:10", voiceRow.text(R.id.Q0))
    }

    /**
     * Counts the cards made in a test, giving each one a new id and a later time.
     */
    private var cards = 0

    /** A bot's card, the conversation's last message, as its row shows it. */
    private fun ChatScreen.card(type: MessageType, input: InputCard? = InputCard(), display: DisplayCard? = null): View {
        // The pre-increment makes the first id card1.
        val id = "card" + ++cards
        // Each card's time is a minute further ahead than the last (card1 +60,000 ms, card2
        // +120,000 ms), so each card is newer than those before it.
        host.store.putMessages(listOf(Message(id, "chat1", content = id, messageType = type, status = Message.Status.Sent, sender = "bot",
            time = System.currentTimeMillis() + 60_000 * cards, meta = Message.Meta(displayCard = display, inputCard = input))))
        // row matches the whole row text, so the card is found only while its status is not shown.
        return row(id)
    }

    /** The visitor's [n]th answer to a card, as the chat server got it: its text, the card's kind, the value and the option's id. */
    private fun answer(n: Int): List<String?> {
        // This is the nth server message that carries respondedMessage; getOrNull gives null until
        // it exists, so the wait goes on.
        val answer = host.await { host.server.messages.getValue("conv1").filter { it.has("respondedMessage") }.getOrNull(n) }
        // A key missing from respondedMessage becomes null, as the id does for cards whose options
        // have no ids.
        return listOf(answer.get("content").asString) + listOf("type", "value", "id").map { answer.getAsJsonObject("respondedMessage").get(it)?.asString }
    }

    /** Taps the option (a chip, a country) that shows the text. */
    private fun View.tap(text: String) = (find { it is TextView && it.text.toString() == text }!!.parent as View).performClick()

    @Test
    fun answersTextAndPhoneCardsOnceTheirChecksPass() {
        val screen = open("Hello")
        val text = screen.card(MessageType.WidgetInputName)
        // Clicking B1 before any text is entered shows Y1.
        text.findViewById<View>(R.id.B1)!!.performClick()
        assertTrue(text.findViewById<View>(R.id.Y1)!!.isShown)
        val field = text.findViewById<EditText>(R.id.b2)!!.apply { setText("Ann") }
        // After the click on e2, the field masks its text.
        text.findViewById<View>(R.id.e2)!!.performClick()
        assertTrue(field.transformationMethod is PasswordTransformationMethod)
        text.findViewById<View>(R.id.B1)!!.performClick()
        // The content is eight asterisks, though Ann has three letters, while the value holds Ann.
        assertEquals(listOf("********", "WidgetInputName", "Ann", null), answer(0))
        val phone = screen.card(MessageType.WidgetInputTelephone, InputCard(value = "12"))
        // A prefilled value of 12 shows Y1 at once.
        assertTrue(phone.findViewById<View>(R.id.Y1)!!.isShown)
        phone.findViewById<View>(R.id.T1)!!.performClick()
        val picker = dialog()
        // Typing Ind filters the list, and the wait ends once India (+91) appears.
        picker.findViewById<EditText>(R.id.g2)!!.setText("Ind")
        host.await { picker.window!!.decorView.find { it is TextView && it.text.toString() == "India (+91)" } }
        picker.window!!.decorView.tap("India (+91)")
        assertEquals("+91", phone.text(R.id.V1))
        phone.findViewById<EditText>(R.id.h2)!!.setText("98765 43210")
        phone.findViewById<View>(R.id.j2)!!.performClick()
        // The code and the number are joined with a space, the number's own space is kept, and
        // content and value are the same string.
        assertEquals(listOf("+91 98765 43210", "WidgetInputTelephone", "+91 98765 43210", null), answer(1))
    }

    @Test
    fun aPrefilledPhoneCardIsAnsweredWithTheDevicesCountryCode() {
        // A prefilled 9876543210 is accepted as it stands: Y1 stays hidden, and the answer gets
        // +1, the code the test expects for the device's country.
        val phone = open("Hello").card(MessageType.WidgetInputTelephone, InputCard(value = "9876543210"))
        phone.findViewById<View>(R.id.j2)!!.performClick()
        assertFalse(phone.findViewById<View>(R.id.Y1)!!.isShown)
        assertEquals(listOf("+1 9876543210", "WidgetInputTelephone", "+1 9876543210", null), answer(0))
    }

    @Test
    fun answersDropdownAndSelectionCardsWithinTheirLimits() {
        val screen = open("Hello")
        // A dropdown card with no input card takes its choices from the display card's phrases,
        // and its answer carries no option id.
        screen.card(MessageType.WidgetInputDropdown, null, DisplayCard(phrases = listOf(Phrase("Sales"), Phrase("Support")))).tap("Support")
        assertEquals(listOf("Support", "WidgetInputDropdown", "Support", null), answer(0))
        // Options given as objects each carry an id, so tapping No answers with the id n.
        val options = JsonParser.parseString("""[{"id": "y", "text": "Yes"}, {"id": "n", "text": "No"}]""")
        screen.card(MessageType.WidgetSingleSelection, InputCard(options = options)).tap("No")
        assertEquals(listOf("No", "WidgetSingleSelection", "No", "n"), answer(1))
        // Plain string options, with at least 1 and at most 2 to be picked.
        val colours = screen.card(MessageType.WidgetMultiSelect, InputCard(options = JsonParser.parseString("""["Red", "Green", "Blue"]"""), minimumSelection = 1, maximumSelection = 2))
        // Submitting with nothing picked is refused with a toast.
        colours.findViewById<View>(R.id.submit_btn)!!.performClick()
        assertEquals("Pick at least 1 options", ShadowToast.getTextOfLatestToast())
        // Red and Green are taken, and Blue, the third pick, is refused with a toast.
        listOf("Red", "Green", "Blue").forEach { colours.tap(it) }
        assertEquals("No more options can be picked", ShadowToast.getTextOfLatestToast())
        colours.findViewById<View>(R.id.submit_btn)!!.performClick()
        // The content joins the picks with a comma and a space, while the value holds them as a
        // compact JSON array; Blue is absent.
        assertEquals(listOf("Red, Green", "WidgetMultiSelect", """["Red","Green"]""", null), answer(2))
        // An 8 by 8 PNG is stored on the server under thumb.
        host.server.uploads["thumb"] = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val linked = screen.card(MessageType.WidgetSingleSelection, InputCard(options = options), DisplayCard(linkInfo = LinkInfo("https://example.com", host.server.url + "/uploads/thumb")))
        // The card's image must get a drawable loaded from the link's thumbnail URL.
        host.await { linked.findViewById<ImageView>(R.id.image)!!.drawable }
    }

    @Test
    fun fileNamesTakeTheMessageIdOrTheTypesExtension() {
        // With a message id, the id goes before the extension (app_logs.txt becomes
        // app_logs_12.txt), or at the end when there is no extension (notes becomes notes_12).
        assertEquals(listOf("app_logs_12.txt", "notes_12"), listOf("app_logs.txt", "notes").map { FileNameFormatter.getFileName(it, 12L) })
        // With a type, the extension is added unless the name already ends with it, and a null
        // type leaves the name bare.
        assertEquals(listOf("photo.jpg", "photo.jpg", "photo"), listOf("photo" to "jpg", "photo.jpg" to "jpg", "photo" to null).map { FileNameFormatter.getFileName(it.first, it.second) })
    }
}
