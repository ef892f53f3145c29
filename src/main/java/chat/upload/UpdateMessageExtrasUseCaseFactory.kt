/*
 * As a no-argument function, every call builds an UpdateMessageExtrasUseCase over the service from
 * UploadServices.
 */
package chat.upload

import chat.domain.messages.UpdateMessageExtrasUseCase

/** Creates an UpdateMessageExtrasUseCase. */
object UpdateMessageExtrasUseCaseFactory : () -> UpdateMessageExtrasUseCase {
    override fun invoke(): UpdateMessageExtrasUseCase {
        return UpdateMessageExtrasUseCase(UploadServices.provideService(UploadServices.instance))
    }
}
