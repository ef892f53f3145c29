/*
 * Passes false to the optional callback, skipping the call when null.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

private fun notifyCompleted(notify: ((Boolean) -> Unit)?) {
    notify?.invoke(false)
}
