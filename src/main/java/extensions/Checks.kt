package extensions

import com.zoho.livechat.android.models.SalesIQChat

/** The chat screen's checks on what it shows. */
object Checks {
    /** A conversation that is closed (status 4) or gone from the local store. */
    fun isClosed(chat: SalesIQChat?): Boolean = chat == null || chat.status == 4

    fun isPresent(value: Any?): Boolean = value != null

    /**
     * Text of only whitespace counts as no text.
     */
    fun hasText(text: String?): Boolean = !text.isNullOrBlank()
}
