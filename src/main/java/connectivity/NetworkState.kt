/*
 * Reports whether the active network is connected; with no application, service or active network
 * it reports false.
 */
package connectivity

import android.net.ConnectivityManager
import com.zoho.livechat.android.provider.MobilistenInitProvider

object NetworkState {
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean =
        MobilistenInitProvider.getApplication()?.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected == true
}
