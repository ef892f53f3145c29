/*
 * Each invoke returns a SyncMessageUseCase built on the service resolved from UploadServices.
 */
package chat.upload

import chat.domain.messages.SyncMessageUseCase

/** Creates a SyncMessageUseCase. */
object SyncMessageUseCaseFactory : () -> SyncMessageUseCase {
    override fun invoke(): SyncMessageUseCase {
        return SyncMessageUseCase(UploadServices.provideService(UploadServices.instance))
    }
}
