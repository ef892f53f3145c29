/*
 * Returns a MessageActionUseCases object per invoke, constructed with the service UploadServices
 * provides for its instance.
 */
package chat.upload

import chat.domain.messages.MessageActionUseCases

/** Creates the MessageActionUseCases. */
object MessageActionUseCasesFactory : () -> MessageActionUseCases {
    override fun invoke(): MessageActionUseCases {
        return MessageActionUseCases(UploadServices.provideService(UploadServices.instance))
    }
}
