/*
 * Runs each ChatViewModel job end to end against the per-test ChatHost, which supplies the chat
 * server, the local store and a log of local broadcasts. The helper send passes the chat's ids and
 * picks Text or File by whether a file is given; sent then polls the store until that message
 * reaches Status.Sent. Tests check the result in three places: the view model's state flows, the
 * store, and what the server recorded (messages, conversations, uploads, debug info). Settings
 * such as the base URL and feature flags are changed through ApiUrls.settings() mid-test to steer
 * the view model.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import api.ApiUrls
import app.chat.ChatRepository
import app.result.Result
import callbacks.ChatCallbacks
import chat.domain.messages.ReconnectMode
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.Message.Status
import debuginfo.DebugInfoData
import kotlinx.coroutines.runBlocking
import messageactions.MessageAction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.CountDownLatch

/** Each job of the chat as the screen calls it on ChatViewModel, against the chat server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatViewModelTest {
    private val host = ChatHost()
    private val server = host.server
    private val viewModel = ChatViewModel()

    @After
    fun tearDown() = host.close()

    /**
     * The type is chosen only by whether a file is passed; the text is sent in both cases.
     */
    private fun send(chat: SalesIQChat, text: String, id: String, file: File? = null) =
        viewModel.sendMessage(chat.convID, chat.chid, chat.visitorid!!, text, if (file == null) Message.MessageType.Text else Message.MessageType.File, id, file = file)

    /**
     * Polls the store, not the flow, and returns the stored message once Sent, so callers can read
     * its uniqueID, extras or reply.
     */
    private fun sent(chat: SalesIQChat, id: String) =
        host.await { host.message(chat, id)?.takeIf { it.status == Status.Sent } }

    @Test
    fun loadsTheConversationsMessagesFromTheServer() {
        // existing puts the conversation on the server and the chat in the store but no messages
        // locally, so the one message shown must come from the server.
        host.existing("ack1", "c1", listOf("Hello, how can I help?"))
        viewModel.setAndRefreshCurrentConversationData("ack1", "c1")
        val messages = host.await { viewModel.messagesStateFlow.value?.takeIf { it.isNotEmpty() } }
        assertEquals("Hello, how can I help?", messages.single()!!.content)
    }

    @Test
    fun sendsATextMessageThatBecomesSent() {
        val chat = host.open(viewModel)
        send(chat, "Hi", "m1")
        host.await { viewModel.messagesStateFlow.value?.find { it?.id == "m1" && it.status == Status.Sent } }
        assertEquals("Hi", server.messages.getValue("ack1").single().get("content").asString)
    }

    @Test
    fun retriesAFailedMessage() {
        val chat = host.open(viewModel)
        ApiUrls.settings().edit().putString("base_url", "http://127.0.0.1:1").commit()
        send(chat, "Hi", "m1")
        val failed = host.await { host.message(chat, "m1")?.takeIf { it.status == Status.Failure } }
        ApiUrls.settings().edit().putString("base_url", server.url).commit()
        var sent: Boolean? = null
        // The retry takes the stored failed message, so the same m1 row turns Sent instead of a
        // new message appearing.
        viewModel.retrySendingMessage(failed) { sent = it }
        assertTrue(host.await { sent })
        assertEquals(Status.Sent, host.message(chat, "m1")!!.status)
    }

    @Test
    fun cancelsAFileTransfer() {
        val chat = host.open(viewModel)
        val file = File.createTempFile("photo", ".jpg").apply { writeBytes(ByteArray(1000)) }
        // With uploadGate set, the test expects the upload to stay Uploading until the latch is
        // counted down, which happens only after the cancel; the message must still end as Failure
        // with nothing sent.
        server.uploadGate = CountDownLatch(1)
        send(chat, "photo", "m1", file)
        host.await { host.message(chat, "m1")?.takeIf { it.status == Status.Uploading } }
        viewModel.cancelMessageTransfer(chat.chid, "m1")
        server.uploadGate!!.countDown()
        host.await { host.message(chat, "m1")?.takeIf { it.status == Status.Failure } }
        assertNull(server.messages["ack1"]?.firstOrNull())
    }

    @Test
    fun sendsSeveralMessagesAsOne() {
        val chat = host.open(viewModel)
        // Two messages stored as Failure; sent as one, only id a stays in the store, b is listed
        // in its chainedMessageIds, and the server gets one message with the texts joined by a
        // newline.
        val waiting = listOf("a", "b").map { Message(it, chat.chid, content = "text $it", status = Status.Failure) }
        host.store.putMessages(waiting)
        viewModel.sendAllAsSingleMessage(chat.convID, chat.chid, chat.visitorid!!, waiting)
        val message = sent(chat, "a")
        assertEquals(listOf("a", "b"), message.extras!!.chainedMessageIds)
        assertEquals(listOf("a"), host.store.messages("CHAT_ID = ?", chat.chid).map { it.id })
        assertEquals("text a\ntext b", server.messages.getValue("ack1").single().get("content").asString)
    }

    @Test
    fun stopsFollowingUploadProgressOnceCleared() {
        // Owned by a ViewModelStore so that owner.clear() clears the view model; the test expects
        // that to drop its subscription to the repository's progress flow.
        val owner = ViewModelStore()
        val ownedViewModel = ViewModelProvider(owner, ViewModelProvider.NewInstanceFactory()).get(ChatViewModel::class.java)
        host.existing("ack1", "c1", listOf("Hello"))
        ownedViewModel.setAndRefreshCurrentConversationData("ack1", "c1")
        host.await { ownedViewModel.messagesStateFlow.value?.takeIf { it.isNotEmpty() } }
        val progress = ChatRepository.getInstance().progress
        // Waits for a subscriber first; without it the zero-count check at the end could pass
        // before anything had subscribed.
        host.await { progress.subscriptionCount.value > 0 }
        owner.clear()
        host.await { progress.subscriptionCount.value == 0 }
    }

    @Test
    fun editsAndRepliesToASentMessage() {
        val chat = host.open(viewModel)
        send(chat, "Hi", "m1")
        val first = sent(chat, "m1")
        // Setting replyMessageUId makes the next send a reply to m1.
        viewModel.replyMessageUId.value = first.uniqueID
        send(chat, "Reply", "m2")
        assertEquals(first.uniqueID, sent(chat, "m2").repliedMessage!!.uniqueID)
        // With currentEditMessage set, the next send replaces m1's content instead of adding a
        // message, so m3 is never stored and the server's first message carries the edit.
        viewModel.currentEditMessage.value = first
        send(chat, "Hi, edited", "m3")
        host.await { host.message(chat, "m1")?.takeIf { it.content == "Hi, edited" && it.status == Status.Sent } }
        assertEquals("Hi, edited", server.messages.getValue("ack1").first().get("content").asString)
        assertNull(host.message(chat, "m3"))
        // Turning the Edit flag off disables only that action; Reply stays enabled.
        ApiUrls.settings().edit().putBoolean("message_action_Edit", false).commit()
        assertFalse(viewModel.isActionEnabled(MessageAction.Edit))
        assertTrue(viewModel.isActionEnabled(MessageAction.Reply))
    }

    @Test
    fun addsAndSyncsIncomingMessagesWithTheirTypingStatus() {
        val chat = host.open(viewModel)
        var completed = false
        // The callback runs once the incoming typing message is handled; a local broadcast
        // carrying the chat's chid is expected as well.
        viewModel.addMessageAsync(Message("in1", chat.chid, content = "typing", isTyping = true)) { completed = true }
        host.await { completed }
        assertTrue(host.message(chat, "in1")!!.isTyping)
        host.await { host.broadcasts.any { it.getStringExtra("chid") == chat.chid } }
        // The wait ends once the chat's lastSyncTime is non-null after the sync that passes 42.
        viewModel.syncMessagesAsync(listOf(Message("in2", chat.chid, content = "two")), lastSyncTime = 42L)
        host.await { host.store.chat(chat.chid)?.lastSyncTime }
        assertEquals("two", host.message(chat, "in2")!!.content)
    }

    @Test
    fun syncsTheTranscriptOnReconnect() {
        // The server has a message the store lacks, and the store holds one with time 1; a
        // Reconnection sync appends the server's after it and reports no more data at the bottom.
        host.existing("ack1", "c1", listOf("said while offline"))
        host.store.putMessages(listOf(Message("old", "c1", uniqueID = "m0", content = "seen", time = 1)))
        var done: Boolean? = null
        viewModel.syncMessagesTranscript("ack1", "ack1", "c1", null, syncType = ReconnectMode.Type.Reconnection) { done = it }
        assertTrue(host.await { done })
        assertEquals(listOf("seen", "said while offline"), host.store.messages("CHAT_ID = ?", "c1").map { it.content })
        assertFalse(viewModel.messagesSyncDataStateFlow.value.hasMoreDataAvailableAtBottom)
    }

    @Test
    fun readsAMessageAndSetsTheUnreadCount() {
        val chat = host.open(viewModel)
        host.store.putMessages(listOf(Message("in1", chat.chid, content = "new")))
        host.store.updateChat(chat.chid) { it.unreadCount = 1 }
        // Called inside runBlocking, so the assertions below run without polling.
        runBlocking {
            viewModel.readMessage(chat.chid, "in1")
            viewModel.updateUnreadCount(chat.chid, 0)
        }
        assertTrue(host.message(chat, "in1")!!.isRead)
        assertEquals(0, host.store.chat(chat.chid)!!.unreadCount)
    }

    @Test
    fun deletesOnTheServerAndLocally() {
        val chat = host.open(viewModel)
        send(chat, "Oops", "m1")
        val message = sent(chat, "m1")
        // Reply target set to the message being deleted; the remote delete is expected to clear
        // it.
        viewModel.replyMessageUId.value = message.uniqueID
        viewModel.deleteMessageFromRemote(chat.convID!!, message.uniqueID!!)
        host.await { host.message(chat, "m1")?.isDeleted }
        assertTrue(server.messages.getValue("ack1").single().get("isDeleted").asBoolean)
        host.await { viewModel.replyMessageUId.value == null }
        // The remote delete only marked the row isDeleted; deleteMessage then removes it from the
        // store.
        viewModel.deleteMessage(chat.chid, "m1")
        host.await { host.message(chat, "m1") == null }
    }

    @Test
    fun expiresFeedbackCardsAfterTheirTime() {
        val chat = host.open(viewModel)
        // 25 hours before now; the test expects a card that old to count as expired, while one
        // timed now does not.
        val dayAgo = System.currentTimeMillis() - 25 * 3600_000L
        val card = Message("f1", chat.chid, time = dayAgo, attachment = Message.Attachment(rating = "0"))
        host.store.putMessages(listOf(card))
        assertTrue(runBlocking { viewModel.isFeedbackExpired() })
        viewModel.deleteFeedbackCardsIfExpired(chat.chid)
        host.await { host.message(chat, "f1") == null }
        host.store.putMessages(listOf(card.copy(id = "f2", time = System.currentTimeMillis())))
        assertFalse(runBlocking { viewModel.isFeedbackExpired() })
    }

    @Test
    fun savesAndLoadsDrafts() {
        val chat = host.open(viewModel)
        // The draft goes to the current chat, which open set; the wait ends once the stored draft
        // is non-null.
        viewModel.saveDraft("half a thought")
        host.await { host.store.chat(chat.chid)?.draft }
        // No draft but a form question: loading copies the question into the draft and sends a
        // broadcast; broadcasts are cleared first so the last wait sees only that one.
        host.store.updateChat(chat.chid) { it.draft = null; it.question = "asked in the form" }
        host.broadcasts.clear()
        viewModel.loadDraftIntoConversation()
        assertEquals("asked in the form", host.await { host.store.chat(chat.chid)?.draft })
        host.await { host.broadcasts.isNotEmpty() }
    }

    @Test
    fun startsLeavesAsMissedAndJoinsConversations() {
        val started = mutableListOf<Result>()
        val events = mutableListOf<String>()
        // Start results come from both open and join; chat events come from leaving as missed.
        ChatCallbacks.startChatListener = { _, result -> started.add(result) }
        ChatCallbacks.chatListener = { event, _ -> events.add(event) }
        val chat = host.open(viewModel)
        // After open, the server conversation's feedbackThumbValue is expected to be false.
        assertEquals(true, server.conversations.getValue("ack1").get("feedbackThumbValue").asBoolean.not())
        assertEquals(chat.chid, host.await { host.broadcasts.firstOrNull() }.getStringExtra("chid"))
        viewModel.leaveAsMissedConversation(chat.chid, "ack1", "sales", "Call me back", "me@example.com")
        assertEquals(listOf("CHAT_MISSED"), host.await { events.takeIf { it.isNotEmpty() } })
        // Leaving as missed sets the stored status to 3, and join sets it back to 2; by then
        // started holds two successful results.
        assertEquals(3, host.store.chat(chat.chid)!!.status)
        viewModel.join(chat.chid, "ack1")
        host.await { host.store.chat(chat.chid)?.status == 2 }
        assertEquals(listOf(true, true), host.await { started.takeIf { it.size == 2 } }.map { it.isSuccess() })
    }

    @Test
    fun initiatesATrigger() {
        // The result's value is the new conversation id; the chat stored under it must be
        // triggered and bot-attended, and the server keeps "pricing" as its page.
        val conversationId = runBlocking { viewModel.initiateTriggerApi("pricing", "plans") }.getValue() as String
        val chat = host.store.chatFromConvID(conversationId)!!
        assertTrue(chat.isTriggeredChat && chat.isBotAttender)
        assertEquals("pricing", server.conversations.getValue(conversationId).get("page").asString)
    }

    @Test
    fun restrictsMultipleChatsWhenSet() {
        host.open(viewModel)
        var restricted: Boolean? = null
        viewModel.isMultipleChatRestrictedAsync { restricted = it }
        // Waits on != null because await never accepts false, so waiting on the false answer
        // itself would time out.
        host.await { restricted != null }
        assertFalse(restricted!!)
        ApiUrls.settings().edit().putBoolean("restrict_multiple_chats", true).commit()
        viewModel.isMultipleChatRestrictedAsync { restricted = it }
        assertTrue(host.await { restricted })
    }

    @Test
    fun logsDebugInfoOnTheServer() {
        viewModel.logDebugInfo(DebugInfoData(mapOf("screen" to "chat")))
        // The map entry is expected back as a property of the first debugInfo record the server
        // received.
        assertEquals("chat", host.await { server.debugInfo.firstOrNull() }.get("screen").asString)
    }

    @Test
    fun sendsAppLogsAsAFile() {
        val chat = host.open(viewModel)
        // The lines go up as one File message; the upload is "first line\n" + "second line\n" plus
        // one more "\n", and no toast is shown.
        viewModel.sendLog(chat.visitorid!!, chat.convID, chat.chid, arrayListOf("first line\n", "second line\n"))
        val message = host.await { server.messages["ack1"]?.firstOrNull() }
        assertEquals("File", message.get("messageType").asString)
        assertEquals("first line\nsecond line\n\n", server.uploads.values.single().decodeToString())
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }
}
