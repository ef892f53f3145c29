package chat.upload

import com.zoho.livechat.android.provider.MobilistenInitProvider
import store.ChatStore

/** Gives the ChatStore of the running application. */
object ChatStoreFactory : () -> ChatStore {
    /**
     * This fits wherever a () -> ChatStore is asked for, so the store is fetched when used, not
     * when passed.
     */
    override fun invoke(): ChatStore {
        // Throws NullPointerException if no application is available yet, so call only after it is
        // set.
        val application = MobilistenInitProvider.getApplication()!!
        return ChatStore.getInstance(application)
    }
}
