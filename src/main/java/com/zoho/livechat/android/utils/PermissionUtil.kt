package com.zoho.livechat.android.utils

import androidx.core.app.ActivityCompat
import chat.common.ApplicationManager

object PermissionUtil {
    /** Asks the visitor for the permission, from the screen in front. */
    @JvmStatic
    fun requestPermission(permission: String) {
        // With no screen in front, nothing is asked.
        val activity = ApplicationManager.currentActivity() ?: return
        // Request code 0: the answer reaches the activity's onRequestPermissionsResult with code
        // 0.
        ActivityCompat.requestPermissions(activity, arrayOf(permission), 0)
    }
}
