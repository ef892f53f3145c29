/*
 * Works as a no-argument function that returns a GetMessageExtrasUseCase built on the service that
 * UploadServices provides.
 */
package chat.upload

import chat.domain.messages.GetMessageExtrasUseCase

/** Creates a GetMessageExtrasUseCase. */
object GetMessageExtrasUseCaseFactory : () -> GetMessageExtrasUseCase {
    override fun invoke(): GetMessageExtrasUseCase {
        return GetMessageExtrasUseCase(UploadServices.provideService(UploadServices.instance))
    }
}
