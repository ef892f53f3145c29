package chat.domain.messages

import app.chat.ChatRepository

// Use cases that chat/upload's factories build and nothing calls: each holds the messages repository.

class ClearMessagesUseCase(private val repository: ChatRepository)

class DeleteMessagesUseCase(private val repository: ChatRepository)

class GetAttachmentsUseCase(private val repository: ChatRepository)

class GetMessageExtrasUseCase(private val repository: ChatRepository)

class GetUnreadMessagesUseCase(private val repository: ChatRepository)

class GetUnsentMessagesUseCase(private val repository: ChatRepository)

class UpdateMessageIdUseCase(private val repository: ChatRepository)

class UpdateMessageUseCase(private val repository: ChatRepository)
