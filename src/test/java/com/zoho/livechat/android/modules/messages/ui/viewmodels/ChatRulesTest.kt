/*
 * Drives ChatViewModel through cases where the chat goes wrong or arrives out of order, with a
 * fresh ChatHost and view model for each test. Each test calls a view-model method, then polls
 * with host.await until the store, the latest toast, an app callback or a state flow reaches the
 * expected value. Errors are checked from two sides: what the user sees (a toast) and what the
 * server recorded. tearDown closes the host's server and store after every test.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import app.result.Result
import callbacks.ChatCallbacks
import chat.domain.messages.ReconnectMode
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.Message.Status
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The rules under the chat's jobs: errors shown, a closed conversation, the order of synced messages. */
@RunWith(RobolectricTestRunner::class)
class ChatRulesTest {
    /**
     * Initialized before viewModel, so the init provider, base URL and broadcast receiver are set
     * up by the time ChatViewModel is constructed.
     */
    private val host = ChatHost()
    private val viewModel = ChatViewModel()

    @After
    fun tearDown() = host.close()

    @Test
    fun aClosedConversationRefusesASendAndSaysSo() {
        val chat = host.open(viewModel)
        // Closes ack1 on the server only after it was opened, so the send below reaches a
        // conversation the store still holds as open.
        host.server.close("ack1")
        viewModel.sendMessage("ack1", chat.chid, chat.visitorid!!, "Hello?", clientMessageId = "m1")
        // The send must end as Failure in the store, show the closed-conversation toast, and leave
        // the server with no message for ack1.
        host.await { host.message(chat, "m1")?.takeIf { it.status == Status.Failure } }
        assertEquals("MessagesConversationClosedError", host.await { ShadowToast.getTextOfLatestToast() })
        assertTrue(host.server.messages["ack1"].isNullOrEmpty())
        // An acknowledgement key the server does not know leads to the generic error toast
        // instead.
        viewModel.sendMessage("unknown", chat.chid, chat.visitorid!!, "Hello?", clientMessageId = "m2")
        host.await { ShadowToast.getTextOfLatestToast() == "UnknownExceptionError" }
    }

    @Test
    fun leavingAClosedConversationFailsToTheAppWithoutAToast() {
        val chat = host.open(viewModel)
        host.server.close("ack1")
        var failed: Result? = null
        // Keeps only an unsuccessful result; unlike a refused send, leaving as missed reports to
        // the app listener and shows no toast.
        ChatCallbacks.startChatListener = { _, result -> if (!result.isSuccess()) failed = result }
        viewModel.leaveAsMissedConversation(chat.chid, "ack1", "sales", "Call me", null)
        assertEquals(1001, host.await { failed }.getError()!!.code)
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun messagesFollowTheirTimeAndOlderPagesComeBeforeThem() {
        // Sixty operator texts, m1 to m60, on the server; with the local "late" message that makes
        // 61.
        val texts = (1..60).map { "m$it" }
        val chat = host.existing("ack1", "c1", texts)
        // Time Long.MAX_VALUE places "late" after all sixty server messages when ordered by time.
        viewModel.syncMessagesAsync(listOf(Message("late", chat.chid, content = "late", time = Long.MAX_VALUE)))
        viewModel.setAndRefreshCurrentConversationData("ack1", chat.chid)
        // The first load shows 51 of the 61, so older messages are left for the Top sync.
        host.await { viewModel.messagesStateFlow.value?.size == 51 }
        var calls = 0
        // Two Top syncs are requested back to back; the count below expects the callback to run
        // only once.
        repeat(2) { viewModel.syncMessagesTranscript("ack1", "ack1", chat.chid, null, syncType = ReconnectMode.Type.Top) { calls++ } }
        host.await { viewModel.messagesStateFlow.value?.size == 61 }
        // All 61 in time order: the older page goes before the messages already shown, and "late"
        // stays last.
        assertEquals(texts + "late", viewModel.messagesStateFlow.value!!.map { it!!.content })
        assertTrue(host.await { viewModel.messagesSyncDataStateFlow.value.isAllMessagesReceivedFromTop })
        assertEquals(1, calls)
    }
}
