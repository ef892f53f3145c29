/*
 * Constructs a ReconnectMode per invoke from the service that UploadServices resolves.
 */
package chat.upload

import chat.domain.messages.ReconnectMode

/** Creates a ReconnectMode. */
object ReconnectModeFactory : () -> ReconnectMode {
    override fun invoke(): ReconnectMode = ReconnectMode(UploadServices.provideService(UploadServices.instance))
}
