package errors

/** Why the chat server refused to transfer a chat (the codes of its answer). */
enum class ChatTransferErrorCode(val code: Int) {
    /**
     * Matched against the code in the server's answer. A code not listed here has no constant.
     */
    NO_ONLINE_USER_IN_DEPARTMENT(4001),
    CHAT_TRANSFER_ALREADY_IN_PROGRESS(4002),
}
