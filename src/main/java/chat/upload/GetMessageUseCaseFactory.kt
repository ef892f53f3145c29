/*
 * Each call to invoke yields a GetMessageUseCase wrapping the service resolved by
 * UploadServices.provideService.
 */
package chat.upload

import chat.domain.messages.GetMessageUseCase

/** Creates a GetMessageUseCase. */
object GetMessageUseCaseFactory : () -> GetMessageUseCase {
    override fun invoke(): GetMessageUseCase {
        return GetMessageUseCase(UploadServices.provideService(UploadServices.instance))
    }
}
