/*
 * Passes the given message to the non-null callback exactly once.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.Message

private fun notifyMessage(notify: (Message) -> Unit, message: Message){
    notify.invoke(message)
}
