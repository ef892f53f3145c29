/*
 * Provides an UpdateMessageIdUseCase through invoke, each one constructed with the service
 * UploadServices resolves.
 */
package chat.upload

import chat.domain.messages.UpdateMessageIdUseCase

/** Creates an UpdateMessageIdUseCase. */
object UpdateMessageIdUseCaseFactory : () -> UpdateMessageIdUseCase {
    override fun invoke(): UpdateMessageIdUseCase {
        return UpdateMessageIdUseCase(UploadServices.provideService(UploadServices.instance))
    }
}
