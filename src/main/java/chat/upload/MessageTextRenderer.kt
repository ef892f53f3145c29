package chat.upload

import android.text.util.Linkify
import android.widget.TextView
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import java.util.Hashtable

/**
 * What the visitor has typed into the bot's card that asks for an answer ([inputValues], kept while the list
 * rebinds), and the text of messages as the chat shows it (links can be tapped).
 */
class MessageTextRenderer {
    /**
     * Null until a holder sets it. The adapter's cards all share one renderer.
     */
    var inputValues: Hashtable<String, String>? = null

    companion object {
        /**
         * isIncoming and isOld are taken but change nothing.
         */
        @JvmStatic
        fun renderText(view: TextView, text: String?, message: Message, isIncoming: Boolean, isOld: Boolean) = render(view, text, message, null)

        @JvmStatic
        fun render(view: TextView, text: String?, message: Message, theme: String?) {
            view.text = text
            // Only web URLs become tappable.
            Linkify.addLinks(view, Linkify.WEB_URLS)
        }

        /** An older card's text shows its first three lines. */
        @JvmStatic
        fun renderExpandable(view: TextView, text: String?, message: Message, theme: String?, collapsed: Boolean) {
            render(view, text, message, theme)
            // Int.MAX_VALUE lifts the limit, so an expanded card shows all its lines.
            view.maxLines = if (collapsed) 3 else Int.MAX_VALUE
        }
    }
}
