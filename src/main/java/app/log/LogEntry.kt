/*
 * Holds caller details captured when the entry is created and writes info messages to StarLogger.
 * Each message is prefixed with the thread id, the sender's hash code and Class#method.
 */
package app.log

import com.starmicronics.stario10.StarIO10Logger
import com.starmicronics.starlogger.StarLogger

class LogEntry(
    private val sender: Any,
    private val className: String,
    private val methodName: String,
    private val lineNumber: Int
) {
    private fun writeLog(level: LogLevel, message: String) {
        val id = Thread.currentThread().id
        StarLogger.log("Thread: $id, [${sender.hashCode()}] $className#$methodName $message")
    }

    /**
     * The factory runs only when logging is on, so the message text is never built otherwise.
     */
    private fun logIfEnabled(level: LogLevel, messageFactory: () -> String) {
        if (!isLoggingEnabled(level)) return
        return writeLog(level, messageFactory())
    }

    /**
     * Whether logging happens depends only on the StarIO10Logger.isLogging flag, whatever level is
     * passed.
     */
    private fun isLoggingEnabled(level: LogLevel): Boolean {
        return StarIO10Logger.isLogging
    }

    fun info(messageFactory: () -> String) {
        return logIfEnabled(LogLevel.info, messageFactory)
    }
}
