package mapper

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zoho.livechat.android.models.SalesIQChat
import store.ChatStore

/** Turns the chat server's conversation (the fields of [SalesIQChat]) into the stored chat, keeping local fields. */
class ConversationMapper {
    fun map(answer: JsonObject, store: ChatStore): SalesIQChat {
        val remote = Gson().fromJson(answer, SalesIQChat::class.java)
        // A stored chat with the answer's chid is changed in place, so its local fields (draft,
        // question, unread count) survive. A chat not yet stored is taken whole from the answer.
        return (store.chat(remote.chid) ?: remote).apply {
            convID = remote.convID
            visitorid = remote.visitorid
            status = remote.status
            showQueue = remote.showQueue
            isBotAttender = remote.isBotAttender
            isTriggeredChat = remote.isTriggeredChat
        }
    }
}
