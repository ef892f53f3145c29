/*
 * Builds an AddMessagesUseCase on each invoke, wrapping the service UploadServices provides for
 * its instance.
 */
package chat.upload

import chat.domain.messages.AddMessagesUseCase

/** Creates an AddMessagesUseCase. */
object AddMessagesUseCaseFactory : () -> AddMessagesUseCase {
    override fun invoke(): AddMessagesUseCase {
        return AddMessagesUseCase(UploadServices.provideService(UploadServices.instance))
    }
}
