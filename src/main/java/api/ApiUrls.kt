package api

import android.content.Context
import android.content.SharedPreferences
import com.zoho.livechat.android.provider.MobilistenInitProvider

/** The chat server's address: the "base_url" setting in the app's "livechat_settings" preferences. */
object ApiUrls {
    /**
     * Empty when the setting is missing. A URL made from the path alone then throws, and the call
     * returns a failure.
     */
    @JvmStatic
    fun getBaseUrl(): String = settings().getString("base_url", null).orEmpty()

    /** The chat's settings, which the app (or a test or start, as its host) writes. */
    @JvmStatic
    fun settings(): SharedPreferences =
        MobilistenInitProvider.getApplication()!!.getSharedPreferences("livechat_settings", Context.MODE_PRIVATE)
}
