package callbacks

/** A chat as the app's listeners see it. */
data class VisitorChat(val chatId: String, val conversationId: String?, val status: Int)
