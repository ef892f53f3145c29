package api

import app.result.Result
import java.net.URLEncoder

/** The chat server's conversation calls that the reconnect needs. */
class ConversationsApi private constructor() {
    /** Seconds a bot-attended chat waits before it connects, as the server's text. */
    suspend fun getBotWaitTime(sessionId: String, chatId: String?): Result =
        ApiClient.call("GET", "/botwaittime?session=" + URLEncoder.encode(sessionId, "UTF-8") + "&chat=" + chatId)
            .then { it.get("data")?.asString }

    /**
     * One shared instance. The constructor is private, so getInstance is the only way to reach it.
     */
    companion object {
        private val instance = ConversationsApi()

        fun getInstance(): ConversationsApi = instance
    }
}
