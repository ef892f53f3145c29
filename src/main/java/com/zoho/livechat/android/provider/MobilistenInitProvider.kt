package com.zoho.livechat.android.provider

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import chat.common.ApplicationManager

/**
 * Registered in the manifest, so Android creates it when the app's process starts: it keeps the Application for
 * the chat code, and follows its activities (ApplicationManager). It serves no data.
 */
class MobilistenInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        // Android calls this before the Application's onCreate, so the application is set before
        // the app's own code runs. It stays null only if there is no context.
        application = context?.applicationContext as Application?
        application?.registerActivityLifecycleCallbacks(ApplicationManager)
        // True reports that the provider loaded; its data methods give nothing.
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    companion object {
        /**
         * Volatile, since it is written here and read from coroutines on other threads.
         */
        @Volatile
        private var application: Application? = null

        @JvmStatic
        fun getApplication(): Application? = application
    }
}
