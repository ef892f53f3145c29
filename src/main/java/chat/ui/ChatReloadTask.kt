package chat.ui

private suspend fun chatReloadTask(
    fragment: ChatFragment
): Any {
    // Passes false to refreshChat.
    fragment.refreshChat(false)
    return Unit
}
