package examples

import android.widget.TextView
import chat.ui.ChatScreen
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatHost
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Start for C1-C4: the app's part (the stand-in chat server, a conversation it has where the operator said
 * something), then the chat activity opened on it under Robolectric; types and sends a message from the input and
 * prints what the screen shows; with -Dfile, attaches that file (the picker's part) and prints what came of it.
 * mvn -B -q test -Dtest=ChatExample -Dsaid="Hello, how can I help?" -Dtext="Where is my order?" -Dfile=README.md
 */
@RunWith(RobolectricTestRunner::class)
class ChatExample {
    @Test
    fun chat() {
        val said = System.getProperty("said", "Hello, how can I help?")
        val text = System.getProperty("text", "Where is my order?")
        // use closes the host even when a wait or send throws.
        ChatHost().use { host ->
            host.existing("conv1", "chat1", listOf(said))
            val screen = ChatScreen(host, "conv1")
            // This waits for the operator's row before sending, so the send does not race the
            // conversation loading.
            screen.awaitRow { it.startsWith(said) }
            screen.send(text)
            screen.awaitRow { it == "$text [Sent]" }
            println("title: " + screen.activity.supportActionBar?.title)
            screen.rows().forEach { println("row: $it") }
            println("server got: " + host.server.messages.getValue("conv1").map { it.get("content").asString })
            // Without -Dfile the test ends here. The return still passes through use, so the host
            // is closed.
            val file = System.getProperty("file")?.let(::File) ?: return
            screen.pick(file)
            // This prints whichever comes first: an error dialog's message or the server's record
            // of the attachment.
            println(host.await {
                ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.let { "dialog: $it" }
                    ?: host.server.messages.getValue("conv1").find { it.has("attachment") }?.let { "server got the file: " + it.get("attachment") }
            })
        }
    }
}
