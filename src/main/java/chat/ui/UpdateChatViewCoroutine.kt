package chat.ui

/**
 * Hands the current view holder content to the presenter.
 */
internal class UpdateChatViewCoroutine(private val fragment: ChatFragment) {

    fun update() {
        fragment.getMessageAdapter().update(fragment.chatViewHolder.content())
    }
}
