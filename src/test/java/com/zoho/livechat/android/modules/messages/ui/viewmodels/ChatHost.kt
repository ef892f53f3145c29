package com.zoho.livechat.android.modules.messages.ui.viewmodels

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import api.ApiUrls
import chatserver.ChatServer
import com.google.gson.JsonObject
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import store.ChatStore

/** The host's part for the chat tests: the app's process (its init provider), the chat server and its setting. */
class ChatHost : AutoCloseable {
    val server = ChatServer()
    val broadcasts = mutableListOf<Intent>()

    init {
        // Runs the init provider so getApplication() is set; every "!!" on it in this class
        // depends on this.
        Robolectric.setupContentProvider(MobilistenInitProvider::class.java)
        // FileProvider keeps the folders of the first test's app; each test's app has folders of its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // commit() writes before returning, so the first request already goes to this server.
        ApiUrls.settings().edit().putString("base_url", server.url).commit()
        // Every "receivelivechat" intent is kept in arrival order for the tests to inspect.
        LocalBroadcastManager.getInstance(MobilistenInitProvider.getApplication()!!).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                broadcasts.add(intent)
            }
        }, IntentFilter("receivelivechat"))
    }

    /**
     * Looked up on each use so it always belongs to the current test's application.
     */
    val store: ChatStore
        get() = ChatStore.getInstance(MobilistenInitProvider.getApplication()!!)

    /** A conversation started on the chat server and kept in the store, opened in the view model. */
    fun open(viewModel: ChatViewModel, acknowledgementKey: String = "ack1"): SalesIQChat {
        viewModel.startNewConversation(acknowledgementKey, "sales", 0, null, null, false)
        // The chat appears only once the server has answered, so its chid cannot be read earlier.
        val chat = await { LiveChatUtil.getChatFromConvID(acknowledgementKey) }
        viewModel.setAndRefreshCurrentConversationData(acknowledgementKey, chat.chid)
        return chat
    }

    /** A conversation the chat server has, with what the operator said in it, and the store keeps. */
    fun existing(acknowledgementKey: String, chatId: String, said: List<String>): SalesIQChat {
        server.conversations[acknowledgementKey] = JsonObject().apply {
            addProperty("convID", acknowledgementKey)
            addProperty("chid", chatId)
            addProperty("visitorid", "visitor1")
            addProperty("status", 2)
        }
        said.forEach { server.operatorMessage(acknowledgementKey, it) }
        // Put straight into the store so the view model can open it without starting a
        // conversation.
        return SalesIQChat(chatId, acknowledgementKey, "visitor1").also { store.putChat(it) }
    }

    fun message(chat: SalesIQChat, id: String): Message? = store.message(chat.chid, id)

    /** Runs the main looper until the value is there (or true). */
    fun <T : Any> await(value: () -> T?): T {
        // 1000 tries of about 10 ms each: roughly ten seconds before the test fails.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            // A false counts as not there yet, so a Boolean condition can be awaited; the return
            // leaves await itself.
            value()?.takeIf { it != false }?.let { return it }
            Thread.sleep(10)
        }
        fail("timed out")
        // fail is a Java void method, so Kotlin cannot tell it never returns; the throw lets the
        // function end without a value.
        throw AssertionError()
    }

    override fun close() {
        // The server is closed before the store.
        server.close()
        store.close()
    }
}
