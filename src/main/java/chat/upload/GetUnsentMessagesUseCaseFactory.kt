/*
 * Creates a GetUnsentMessagesUseCase whenever invoked, passing the service resolved through
 * UploadServices.provideService and UploadServices.instance.
 */
package chat.upload

import chat.domain.messages.GetUnsentMessagesUseCase

/** Creates a GetUnsentMessagesUseCase. */
object GetUnsentMessagesUseCaseFactory : () -> GetUnsentMessagesUseCase {
    override fun invoke(): GetUnsentMessagesUseCase {
        return GetUnsentMessagesUseCase(UploadServices.provideService(UploadServices.instance))
    }
}
