/*
 * Checks whether the fragment's chat is closed and, if it is, shows a finish dialog whose
 * callbacks all end the host activity. The chat is loaded off the main thread, and the dialog is
 * shown after that lookup returns.
 */
package chat.ui

import com.zoho.livechat.android.R
import com.zoho.livechat.android.utils.LiveChatUtil
import extensions.Checks
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ClosedChatHandler(private val fragment: ChatFragment) {

    suspend fun handleClosed() {
        // Lookup by the fragment's ackKey comes first; the chid lookup is used only when it
        // returns null.
        val chat = withContext(Dispatchers.IO) {
            LiveChatUtil.getChatFromConvID(fragment.ackKey) ?: LiveChatUtil.getChat(fragment.currentChid)
        }
        if (Checks.isClosed(chat)) {
            val title = fragment.getString(R.string.O2)
            val message = fragment.getString(R.string.D2)
            // The keyboard is hidden only when the fragment has a view.
            if (Checks.isPresent(fragment.view)) {
                LiveChatUtil.hideKeyboard(fragment.view)
            }
            fragment.showFinishDialog(title, message, { _, _ ->
                fragment.activity?.finish()
            }, { _ ->
                fragment.activity?.finish()
            })
        }
    }
}
