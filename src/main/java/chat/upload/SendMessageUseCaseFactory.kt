/*
 * Builds a SendMessageUseCase per invoke around the service that UploadServices.provideService
 * returns.
 */
package chat.upload

import chat.domain.messages.SendMessageUseCase

/** Creates a SendMessageUseCase. */
object SendMessageUseCaseFactory : () -> SendMessageUseCase {
    override fun invoke(): SendMessageUseCase {
        return SendMessageUseCase(UploadServices.provideService(UploadServices.instance))
    }
}
