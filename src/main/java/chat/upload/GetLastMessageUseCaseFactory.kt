/*
 * Provides a GetLastMessageUseCase through invoke, constructed each time with the service resolved
 * from UploadServices.
 */
package chat.upload

import chat.domain.messages.GetLastMessageUseCase

/** Creates a GetLastMessageUseCase. */
object GetLastMessageUseCaseFactory : () -> GetLastMessageUseCase {
    override fun invoke(): GetLastMessageUseCase {
        return GetLastMessageUseCase(UploadServices.provideService(UploadServices.instance))
    }
}
