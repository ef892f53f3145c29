/*
 * As a no-argument function, each call returns a ClearMessagesUseCase built on the service from
 * UploadServices.provideService.
 */
package chat.upload

import chat.domain.messages.ClearMessagesUseCase

/** Creates a ClearMessagesUseCase. */
object ClearMessagesUseCaseFactory : () -> ClearMessagesUseCase {
    override fun invoke(): ClearMessagesUseCase {
        return ClearMessagesUseCase(UploadServices.provideService(UploadServices.instance))
    }
}
