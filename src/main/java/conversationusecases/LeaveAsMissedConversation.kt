/*
 * Posts the missed message and, when the call succeeds, stores the answer's conversation and
 * reports whether a conversation started.
 */
package conversationusecases

import api.ApiClient
import api.then
import app.result.Result
import com.zoho.livechat.android.modules.conversations.domain.entities.LeaveMessageResponse
import conversationsdata.ConversationsRepository

/** Leaves a message on a conversation no one answered; the server marks it missed. */
class LeaveAsMissedConversation(private val repository: ConversationsRepository) {
    /**
     * The acknowledgement key names the conversation in the path; chatId goes in the body as chid.
     */
    suspend operator fun invoke(
        chatId: String,
        acknowledgementKey: String,
        departmentId: String,
        message: String,
        email: String?,
    ): Result = ApiClient.call(
        "POST", "/conversations/$acknowledgementKey/missed",
        mapOf("chid" to chatId, "departmentId" to departmentId, "message" to message, "email" to email)
    ).then {
        repository.save(it.getAsJsonObject("conversation"))
        // chatId may be missing from the answer, and then gives null.
        LeaveMessageResponse(it.get("conversationStarted").asBoolean, it.get("chatId")?.asString)
    }
}
