package events

/** A chat event as the app's chat listener hears it: its name ("CHAT_CLOSED", "CHAT_UPDATED") and reason. */
data class ChatEventRequest(val event: String, val reason: String?) {
    companion object {
        /**
         * An exhaustive when over the sealed class: a new ChatEvent type won't compile until it is
         * mapped here.
         */
        fun from(event: ChatEvent): ChatEventRequest = when (event) {
            is ChatEvent.Update -> ChatEventRequest(if (event.endOfChat) "CHAT_CLOSED" else "CHAT_UPDATED", event.endReason)
        }
    }
}
