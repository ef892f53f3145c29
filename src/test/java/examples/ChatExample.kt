package examples

import chat.ui.ChatScreen
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatHost
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Start for C1-C3: the app's part (the stand-in chat server, a conversation it has where the operator said
 * something), then the chat activity opened on it under Robolectric; types and sends a message from the input and
 * prints what the screen shows.
 * mvn -B -q test -Dtest=ChatExample -Dsaid="Hello, how can I help?" -Dtext="Where is my order?"
 */
@RunWith(RobolectricTestRunner::class)
class ChatExample {
    @Test
    fun chat() {
        val said = System.getProperty("said", "Hello, how can I help?")
        val text = System.getProperty("text", "Where is my order?")
        ChatHost().use { host ->
            host.existing("conv1", "chat1", listOf(said))
            val screen = ChatScreen(host, "conv1")
            screen.awaitRow { it.startsWith(said) }
            screen.send(text)
            screen.awaitRow { it == "$text [Sent]" }
            println("title: " + screen.activity.supportActionBar?.title)
            screen.rows().forEach { println("row: $it") }
            println("server got: " + host.server.messages.getValue("conv1").map { it.get("content").asString })
        }
    }
}
