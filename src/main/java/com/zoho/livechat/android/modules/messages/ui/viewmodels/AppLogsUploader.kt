/*
 * Concatenates the collected log lines into one text file named from the current time and, when
 * that file has content, sends it into the chat as a plain-text file message through the view
 * model. Any error thrown while building, writing or sending is caught and logged, so the caller
 * never sees a failure.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.FileNameFormatter
import com.zoho.livechat.android.utils.LiveChatUtil
import downloads.DownloadType
import extensions.isNotNull
import util.Clock

internal class AppLogsUploader(
    private val logs: ArrayList<String>,
    private val viewModel: ChatViewModel,
    private val visitorId: String,
    private val acknowledgementKey: String?,
    private val chatId: String
) {
    suspend operator fun invoke() {
        try {
            // One timestamp is used both to build the file name and as the string passed to
            // sendMessage, so the two stay paired.
            val currentTimeMillis = Clock.currentTimeMillis()
            val stringBuilder = StringBuilder()
            // Entries are joined with no separator, so any line breaks have to be inside the
            // entries themselves.
            for (log in logs) {
                stringBuilder.append(log)
            }
            // Falls back to the fixed name when no application is available.
            val appLogFileName = MobilistenInitProvider.getApplication()?.getString(R.string.appLogsFileName) ?: "app_logs.txt"
            val fileName = FileNameFormatter.getFileName(appLogFileName, currentTimeMillis)
            val logFile = viewModel.writeStringToFile(stringBuilder, fileName)
            // Skips sending when there were no logs, or when the written file is missing or empty.
            if (stringBuilder.isNotEmpty() && logFile.isNotNull() && logFile.length() > 0) {
                val fileSize = logFile.length()
                viewModel.sendMessage(
                    acknowledgementKey,
                    chatId,
                    visitorId,
                    currentTimeMillis.toString(),
                    null,
                    null,
                    messageType = Message.MessageType.File,
                    attachment = Message.Attachment(
                        size = fileSize,
                        fileName = appLogFileName,
                        mimeType = "text/plain",
                        kind = "text/plain"
                    ),
                    extras = Message.Extras(
                        logFile.absolutePath,
                        logFile.name,
                        fileSize,
                        downloadType = DownloadType.AppLogs
                    ),
                    files = listOf(logFile)
                )
            }
        } catch (e: Throwable) {
            LiveChatUtil.log(e)
        }
    }
}
