package com.zoho.livechat.android.utils

import com.zoho.livechat.android.provider.MobilistenInitProvider
import java.io.File

object FileNameFormatter {
    /** The name with the id before its extension: app_logs.txt and 12 give app_logs_12.txt. */
    @JvmStatic
    fun getFileName(name: String, id: Long): String {
        val dot = name.lastIndexOf('.')
        return if (dot > 0) name.substring(0, dot) + "_" + id + name.substring(dot) else name + "_" + id
    }

    /** The chat's file of that name, in the app's files folder. */
    @JvmStatic
    fun getFileFromDisk(fileName: String?): File =
        File(File(MobilistenInitProvider.getApplication()!!.filesDir, "livechat").apply { mkdirs() }, fileName.toString())
}
