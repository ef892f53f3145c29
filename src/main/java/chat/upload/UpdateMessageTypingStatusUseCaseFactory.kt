/*
 * Implements () -> UpdateMessageTypingStatusUseCase, and each invoke constructs the use case with
 * the service that UploadServices.provideService resolves for UploadServices.instance.
 */
package chat.upload

import chat.domain.messages.UpdateMessageTypingStatusUseCase

/** Creates an UpdateMessageTypingStatusUseCase. */
object UpdateMessageTypingStatusUseCaseFactory : () -> UpdateMessageTypingStatusUseCase {
    override fun invoke(): UpdateMessageTypingStatusUseCase {
        return UpdateMessageTypingStatusUseCase(UploadServices.provideService(UploadServices.instance))
    }
}
