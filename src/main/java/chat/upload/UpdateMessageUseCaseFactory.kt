/*
 * Each invoke returns an UpdateMessageUseCase wrapping the service resolved through
 * UploadServices.
 */
package chat.upload

import chat.domain.messages.UpdateMessageUseCase

/** Creates an UpdateMessageUseCase. */
object UpdateMessageUseCaseFactory : () -> UpdateMessageUseCase {
    override fun invoke(): UpdateMessageUseCase = UpdateMessageUseCase(UploadServices.provideService(UploadServices.instance))
}
