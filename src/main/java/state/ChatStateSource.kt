package state

/** Where a chat's state is observed from (ChatService.observeChatState). */
interface ChatStateSource
