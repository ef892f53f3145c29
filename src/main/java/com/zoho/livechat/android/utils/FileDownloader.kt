/*
 * The shared instance tracks message ids in flight: download adds one, a coroutine on the app
 * scope copies the URL's bytes on the IO dispatcher and updates the stored message, and the id is
 * removed on success or failure before the refresh broadcast.
 */
package com.zoho.livechat.android.utils

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import appscope.AppScopeProvider
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.MobilistenInitProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import store.ChatStore
import java.net.URL
import java.util.Collections

/**
 * Downloads a received file of a message into the chat's files folder; the message then keeps the file's path
 * and size (and a voice message its length); done or failed, the chat screen is told to refresh.
 */
class FileDownloader private constructor() {
    /**
     * Synchronized because callers add ids while finished coroutines remove them.
     */
    private val downloading = Collections.synchronizedSet(HashSet<String>())

    fun isDownloading(messageId: String?): Boolean = messageId in downloading

    fun download(chatId: String, messageId: String, url: String, fileName: String, size: Long?) {
        // A second call for a message already downloading returns here without another transfer.
        if (!downloading.add(messageId)) return
        AppScopeProvider.getScope().launch {
            val application = MobilistenInitProvider.getApplication()!!
            try {
                val file = FileNameFormatter.getFileFromDisk(fileName)
                withContext(Dispatchers.IO) { URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } } }
                ChatStore.getInstance(application).updateMessage(chatId, messageId) {
                    // Other extras are kept; the size is read from the written file.
                    val extras = (it.extras ?: Message.Extras()).copy(localFilePath = file.absolutePath, localFileName = file.name, localFileSize = file.length())
                    it.copy(extras = VoicePlayer.withDuration(extras, file, it.attachment?.mimeType))
                }
            } catch (e: Exception) {
                // Any failure is only logged; the screen is still told to refresh.
                LiveChatUtil.log(e)
            } finally {
                // Removed before the broadcast so the refreshed screen no longer sees it as
                // downloading.
                downloading.remove(messageId)
                LocalBroadcastManager.getInstance(application)
                    .sendBroadcast(Intent("receivelivechat").putExtra("message", "refreshchat").putExtra("chid", chatId))
            }
        }
    }

    companion object {
        private val instance = FileDownloader()

        @JvmStatic
        fun getInstance(): FileDownloader = instance
    }
}
