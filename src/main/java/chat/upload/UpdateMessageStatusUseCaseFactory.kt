/*
 * Builds an UpdateMessageStatusUseCase on every invoke, wrapping the service that
 * UploadServices.provideService returns for UploadServices.instance.
 */
package chat.upload

import chat.domain.messages.UpdateMessageStatusUseCase

/** Creates an UpdateMessageStatusUseCase. */
object UpdateMessageStatusUseCaseFactory : () -> UpdateMessageStatusUseCase {
    override fun invoke(): UpdateMessageStatusUseCase {
        return UpdateMessageStatusUseCase(UploadServices.provideService(UploadServices.instance))
    }
}
