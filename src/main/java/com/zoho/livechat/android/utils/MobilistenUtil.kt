package com.zoho.livechat.android.utils

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.MimeTypeMap
import android.widget.Toast
import com.zoho.livechat.android.provider.MobilistenInitProvider

object MobilistenUtil {
    /** Shows the text in a toast, from any thread. */
    @JvmStatic
    fun showToast(text: String) {
        // Without an application yet, no toast is shown and the text is dropped.
        val application = MobilistenInitProvider.getApplication() ?: return
        // Posting to the main looper lets any thread call this, since a toast must be shown from a
        // looper thread.
        Handler(Looper.getMainLooper()).post { Toast.makeText(application, text, Toast.LENGTH_SHORT).show() }
    }

    object MimeTypes {
        /** The content's type, as its provider tells it or as its name's extension gives it. */
        @JvmStatic
        fun getMimeType(uri: Uri?): String? {
            uri ?: return null
            // The extension lookup is used only when there is no application or the content
            // resolver gives no type.
            return MobilistenInitProvider.getApplication()?.contentResolver?.getType(uri)
                ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()))
        }
    }
}
