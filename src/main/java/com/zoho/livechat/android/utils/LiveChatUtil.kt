package com.zoho.livechat.android.utils

import android.util.Log
import api.ApiUrls
import app.chat.ChatRepository
import callbacks.ChatCallbacks
import callbacks.VisitorChat
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.provider.MobilistenInitProvider
import store.ChatStore

/** The chat's helpers over the local store, the settings and the app's listeners. */
object LiveChatUtil {
    private fun store(): ChatStore = ChatStore.getInstance(MobilistenInitProvider.getApplication()!!)

    @JvmStatic
    fun log(throwable: Throwable?) {
        Log.e("LiveChat", throwable?.message, throwable)
    }

    @JvmStatic
    fun getChat(chatId: String?): SalesIQChat? = store().chat(chatId)

    @JvmStatic
    fun getChatFromConvID(conversationId: String?): SalesIQChat? = store().chatFromConvID(conversationId)

    @JvmStatic
    fun getChatWithAnyId(id: String?): SalesIQChat? = getChatFromConvID(id) ?: getChat(id)

    /** The chat as the app's listeners see it. */
    @JvmStatic
    fun getVisitorChatObject(chat: SalesIQChat): VisitorChat = VisitorChat(chat.chid, chat.convID, chat.status)

    /** The "app_id" setting. */
    @JvmStatic
    fun getAppID(): String? = ApiUrls.settings().getString("app_id", null)

    /** Tells the app's chat listener of an event on the chat. */
    @JvmStatic
    fun triggerChatListener(event: String, chat: SalesIQChat?) {
        ChatCallbacks.chatListener?.invoke(event, chat?.let { getVisitorChatObject(it) })
    }

    /** With the "restrict_multiple_chats" setting on, no chat is started while one that is not closed (4) is kept. */
    @JvmStatic
    fun checkMultipleChatRestriction(): Boolean {
        if (!ApiUrls.settings().getBoolean("restrict_multiple_chats", false)) return false
        val repository = ChatRepository.getInstance()
        return repository.store.chats(repository.statusSelection(4).toString(), "4").isNotEmpty()
    }
}
