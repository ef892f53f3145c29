/*
 * As a () -> GetUnreadMessagesUseCase, each call constructs the use case around the service taken
 * from UploadServices.
 */
package chat.upload

import chat.domain.messages.GetUnreadMessagesUseCase

/** Creates a GetUnreadMessagesUseCase. */
object GetUnreadMessagesUseCaseFactory : () -> GetUnreadMessagesUseCase {
    override fun invoke(): GetUnreadMessagesUseCase {
        return GetUnreadMessagesUseCase(UploadServices.provideService(UploadServices.instance))
    }
}
