/*
 * Builds a GetMessagesUseCase on every invoke from the service that UploadServices.provideService
 * gives back.
 */
package chat.upload

import chat.domain.messages.GetMessagesUseCase

/** Creates a GetMessagesUseCase. */
object GetMessagesUseCaseFactory : () -> GetMessagesUseCase {
    override fun invoke(): GetMessagesUseCase {
        return GetMessagesUseCase(UploadServices.provideService(UploadServices.instance))
    }
}
