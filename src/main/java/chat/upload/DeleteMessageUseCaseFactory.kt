/*
 * Each invoke constructs a DeleteMessageUseCase over the service obtained from
 * UploadServices.provideService(UploadServices.instance).
 */
package chat.upload

import chat.domain.messages.DeleteMessageUseCase

/** Creates a DeleteMessageUseCase. */
object DeleteMessageUseCaseFactory : () -> DeleteMessageUseCase {
    override fun invoke(): DeleteMessageUseCase = DeleteMessageUseCase(UploadServices.provideService(UploadServices.instance))
}
