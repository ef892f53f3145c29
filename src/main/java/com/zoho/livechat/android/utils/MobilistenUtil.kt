package com.zoho.livechat.android.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.zoho.livechat.android.provider.MobilistenInitProvider

object MobilistenUtil {
    /** Shows the text in a toast, from any thread. */
    @JvmStatic
    fun showToast(text: String) {
        val application = MobilistenInitProvider.getApplication() ?: return
        Handler(Looper.getMainLooper()).post { Toast.makeText(application, text, Toast.LENGTH_SHORT).show() }
    }
}
