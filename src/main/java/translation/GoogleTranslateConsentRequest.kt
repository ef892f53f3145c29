package translation

import api.ApiClient
import appscope.AppScopeProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.launch

/** The visitor's answer to translating the chat with Google Translate, for the chat server. */
class GoogleTranslateConsentRequest(private val visitorId: String?, private val language: String?, private val accepted: Boolean) {
    /** Sends it in the background; a failure is logged. */
    fun send() {
        // Launched in the app scope, so send returns before the request completes.
        AppScopeProvider.getScope().launch {
            val result = ApiClient.call("POST", "/translation/consent", mapOf("visitorId" to visitorId, "lang" to language, "accepted" to accepted))
            // Only a failure is logged; a success leaves no trace.
            if (!result.isSuccess()) LiveChatUtil.log("Translate consent not sent: " + result.getError())
        }
    }
}
