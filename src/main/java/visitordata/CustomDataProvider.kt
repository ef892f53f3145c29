package visitordata

import android.content.Context
import com.zoho.livechat.android.provider.MobilistenInitProvider

/** The visitor's custom data, which the app keeps in its "livechat_custom_data" preferences. */
object CustomDataProvider {
    /**
     * Throws if the provider has no application yet. Gives an empty map when nothing is stored.
     */
    fun createCustomData(): Map<String, *> =
        MobilistenInitProvider.getApplication()!!.getSharedPreferences("livechat_custom_data", Context.MODE_PRIVATE).all
}
