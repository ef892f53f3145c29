package tasks

import api.ApiClient
import api.then
import conversationsdata.ConversationsRepository
import kotlinx.coroutines.runBlocking
import java.net.URLEncoder

/** Fetches the app's conversations from the chat server into the store, on its own thread. */
class ConversationStartThread(private val appId: String?) : Thread() {
    override fun run() {
        runBlocking {
            // A null appId is sent as an empty app parameter. Each conversation is saved as soon
            // as it is read.
            ApiClient.call("GET", "/conversations?app=" + URLEncoder.encode(appId.orEmpty(), "UTF-8")).then { answer ->
                answer.getAsJsonArray("conversations").forEach { ConversationsRepository.getInstance().save(it.asJsonObject) }
            }
        }
    }
}
