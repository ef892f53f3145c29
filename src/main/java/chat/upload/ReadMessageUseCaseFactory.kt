/*
 * Each invoke constructs a ReadMessageUseCase over the service resolved by
 * UploadServices.provideService.
 */
package chat.upload

import chat.domain.messages.ReadMessageUseCase

/** Creates a ReadMessageUseCase. */
object ReadMessageUseCaseFactory : () -> ReadMessageUseCase {
    override fun invoke(): ReadMessageUseCase {
        return ReadMessageUseCase(UploadServices.provideService(UploadServices.instance))
    }
}
