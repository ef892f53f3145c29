/*
 * Fetches the UTSRepository instance on each call; throws if the application is still null.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.uts.data.UTSRepository
import com.zoho.livechat.android.provider.MobilistenInitProvider

private val UtsRepositoryProvider = {
    UTSRepository.getInstance(MobilistenInitProvider.getApplication()!!)
}
