package app.result

/**
 * The error of a failed [Result]: the chat server's error code (or the HTTP status when it gives none),
 * its message, and the exception when the call did not complete.
 */
data class Failure(
    val code: Int? = null,
    val message: String? = null,
    val throwable: Throwable? = null,
) {
    companion object {
        /**
         * Data class equality compares fields, so any Failure(404, "Chat not found") equals this
         * one.
         */
        val CHAT_NOT_FOUND = Failure(404, "Chat not found")
    }
}
