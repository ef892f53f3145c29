/*
 * Acts as a () -> DeleteMessagesUseCase provider, and every call builds one around the service
 * from UploadServices.
 */
package chat.upload

import chat.domain.messages.DeleteMessagesUseCase

/** Creates a DeleteMessagesUseCase. */
object DeleteMessagesUseCaseFactory : () -> DeleteMessagesUseCase {
    override fun invoke(): DeleteMessagesUseCase {
        return DeleteMessagesUseCase(UploadServices.provideService(UploadServices.instance))
    }
}
