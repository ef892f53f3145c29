/*
 * A no-argument callback whose invocation has no effect.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

internal class EmptyAction : () -> Unit {
    override fun invoke() {
        doNothing()
    }

    private fun doNothing() {
    }
}
