/*
 * Supplies the AuthRepository for the current application and throws if getApplication returns
 * null.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import auth.AuthRepository
import com.zoho.livechat.android.provider.MobilistenInitProvider

internal class ChatAuthProvider : () -> AuthRepository {
    override fun invoke(): AuthRepository {
        return AuthRepository.getInstance(MobilistenInitProvider.getApplication()!!)
    }
}
