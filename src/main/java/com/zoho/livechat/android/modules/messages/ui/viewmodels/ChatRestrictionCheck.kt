/*
 * Runs the multiple-chat restriction query on the IO dispatcher, then passes its boolean to the
 * callback on the caller's context.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ChatRestrictionCheck(private val resultCallback: (Boolean) -> Unit) {
    suspend operator fun invoke() {
        val result = withContext(Dispatchers.IO) {
            ChatRestrictionQuery().invoke()
        }
        resultCallback(result)
    }
}
