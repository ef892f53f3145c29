/*
 * Builds a GetAttachmentsUseCase per call, handing it the service UploadServices.provideService
 * returns for UploadServices.instance.
 */
package chat.upload

import chat.domain.messages.GetAttachmentsUseCase

/** Creates a GetAttachmentsUseCase. */
object GetAttachmentsUseCaseFactory : () -> GetAttachmentsUseCase {
    override fun invoke(): GetAttachmentsUseCase {
        return GetAttachmentsUseCase(UploadServices.provideService(UploadServices.instance))
    }
}
