package events

/** What happened to a chat. */
sealed class ChatEvent {
    /** The chat server answered a message: whether the chat ended with it, and why. */
    data class Update(val endOfChat: Boolean, val endReason: String?) : ChatEvent()
}
