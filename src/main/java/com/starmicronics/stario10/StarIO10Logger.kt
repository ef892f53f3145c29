/*
 * Keeps one process-wide logger. getInstance creates it under a lock, and before that it points
 * the native StarLogger at a logs directory and records an environment summary. The companion also
 * holds a logging flag and a log header that grows with each addition.
 */
package com.starmicronics.stario10

import android.content.Context
import android.os.Build
import androidx.annotation.Keep
import com.starmicronics.starlogger.StarLogger
import app.printing2.AppStorage
import java.io.File

internal class StarIO10Logger private constructor(context: Context) {
    @Keep
    companion object {
        @Volatile
        private var instance: StarIO10Logger? = null
        /**
         * Set by initialize to the OS level, device model, package name and library version.
         */
        private var environmentInformation: String? = null
        private var logHeader: String? = null
        private var logging: Boolean = false

        internal var isLogging: Boolean
            get() = logging
            set(value) {
                logging = value
            }

        fun getInstance(context: Context): StarIO10Logger {
            // Double-checked locking: the logger is created and initialized only once
            return instance ?: synchronized(this) {
                instance ?: StarIO10Logger(context).also {
                    // The instance is published only after initialize has run, so no thread gets
                    // it while StarLogger is still being set up.
                    initialize(context)
                    instance = it
                }
            }
        }

        private fun initialize(context: Context) {
            // Logs go into a logs subdirectory of the app storage directory.
            val logsDir = File(AppStorage.getStorageDir(context), "logs")
            StarLogger.initialize(logsDir.path)

            environmentInformation = getEnvironmentInformationString(context)
        }

        private fun getEnvironmentInformationString(context: Context): String = """
            - OS: ${Build.VERSION.SDK_INT}
            - Device: ${Build.MODEL}
            - App: ${context.packageName}
            - StarIO10 Version: 1.3.0

            """.trimIndent()

        internal fun addStringToHeader(string: String) {
            // Appends rather than replaces; a null header counts as empty, so the first call
            // simply sets it.
            logHeader = (logHeader ?: "") + string
        }
    }
}
