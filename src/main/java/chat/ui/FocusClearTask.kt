package chat.ui

private suspend fun focusClearTask(fragment: ChatFragment): Any {
    // The input view loses focus before the chat's own focus state is cleared.
    fragment.chatViewHolder.inputView.clearFocus()
    fragment.clearChatFocus()
    return Unit
}
