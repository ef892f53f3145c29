package chat.upload

import chat.storage.ChatStorage
import com.zoho.livechat.android.provider.MobilistenInitProvider

/** Creates the ChatStorage for the running application. */
object AppComponentFactory : () -> ChatStorage {
    override fun invoke(): ChatStorage {
        // Throws NullPointerException if no application is available yet, so call only after it is
        // set.
        val application = MobilistenInitProvider.s.e()!!
        return ChatStorage.create(application)
    }
}
