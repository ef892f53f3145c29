/*
 * Supplies a new, empty ChatFragment.ChatState on every call.
 */
package chat.ui

internal object ChatStateFactory : () -> ChatFragment.ChatState {

    override fun invoke(): ChatFragment.ChatState {
        return ChatFragment.ChatState()
    }
}
