package com.zoho.livechat.android.utils

import android.net.Uri
import android.provider.OpenableColumns
import com.zoho.livechat.android.provider.MobilistenInitProvider
import java.io.File
import java.io.InputStream

object FileNameFormatter {
    /** The name with the id before its extension: app_logs.txt and 12 give app_logs_12.txt. */
    @JvmStatic
    fun getFileName(name: String, id: Long): String {
        val dot = name.lastIndexOf('.')
        // dot > 0: a name whose only dot comes first, like ".env", counts as having no extension
        // and gives ".env_12".
        return if (dot > 0) name.substring(0, dot) + "_" + id + name.substring(dot) else name + "_" + id
    }

    /** The name with the extension (when there is one and the name lacks it). */
    @JvmStatic
    fun getFileName(name: String, extension: String?): String =
        if (extension.isNullOrEmpty() || name.endsWith(".$extension")) name else "$name.$extension"

    /** The chat's file of that name, in the app's files folder. */
    @JvmStatic
    fun getFileFromDisk(fileName: String?): File =
        File(File(MobilistenInitProvider.getApplication()!!.filesDir, "livechat").apply { mkdirs() }, fileName.toString())

    /** The name the content's provider gives it, else its path's last part. */
    @JvmStatic
    fun getFileNameFromUri(uri: Uri?): String? {
        uri ?: return null
        // With no application, a failed query or no row, the name falls back to lastPathSegment.
        MobilistenInitProvider.getApplication()?.contentResolver?.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            // Column 0 is DISPLAY_NAME, the only column asked for.
            if (it.moveToFirst()) return it.getString(0)
        }
        return uri.lastPathSegment
    }

    /** Copies the stream into a file of that name in the app's cache folder. */
    @JvmStatic
    fun writeFileToCacheDirectory(input: InputStream, fileName: String): File =
        File(MobilistenInitProvider.getApplication()!!.cacheDir, fileName).also { file -> file.outputStream().use { input.copyTo(it) } }
}
