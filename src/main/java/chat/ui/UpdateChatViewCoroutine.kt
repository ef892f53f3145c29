package chat.ui

/**
 * Hands the messages the list shows to the message adapter again.
 */
internal class UpdateChatViewCoroutine(private val fragment: ChatFragment) {

    fun update() {
        fragment.getMessageAdapter().update(fragment.chatViewHolder.content())
    }
}
