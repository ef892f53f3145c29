/*
 * Builds log entries that record the calling code's class, method and line, and formats status,
 * error, received, parameter and write messages as a fixed prefix plus ValueFormatter output.
 * createLogEntry reads the current thread's stack, so it has to be called from the code being
 * logged and not through another helper. The message helpers keep no state and can be called in
 * any order.
 */
package app.log

import app.printer.PrinterStatus
import app.printing2.ValueFormatter

abstract class ErrorReporter {
    companion object Describer {

        // Returns the first stack frame that follows the logger's own frames.
        private fun findCallerElement(): StackTraceElement? {
            var found = false

            for (element in Thread.currentThread().stackTrace) {
                // Frames of the companion, named app.log.ErrorReporter$Describer, also contain
                // this text, so they are skipped as well.
                if (element.className.contains("app.log.ErrorReporter")) {
                    found = true
                    continue
                }

                // Frames seen before the first reporter frame, such as the stack-trace call
                // itself, are passed over because found is still false.
                if (found) {
                    return element
                }
            }

            return null
        }

        fun createLogEntry(sender: Any): LogEntry {
            val element = findCallerElement()
            val className = element?.className ?: "Unknown"
            val methodName = element?.methodName ?: "Unknown"
            val lineNumber = element?.lineNumber ?: 0
            return LogEntry(sender, className, methodName, lineNumber)
        }

        fun statusMessage(status: PrinterStatus): String {
            val stringRepresentation = ValueFormatter.formatValue(status)
            return "Status - $stringRepresentation"
        }

        fun errorMessage(e: Exception): String {
            val stringRepresentation = ValueFormatter.formatValue(e)
            return "Error - $stringRepresentation"
        }

        fun receivedMessage(data: List<out Any?>): String {
            val stringRepresentation = ValueFormatter.formatValue(data)
            return "Received - $stringRepresentation"
        }

        fun parameterMessage(vararg args: Any?): String {
            val array = mutableListOf<String>()
            for (arg in args) {
                array.add(ValueFormatter.formatValue(arg))
            }

            // A call with no arguments returns an empty string rather than a bare "Parameter - "
            // prefix.
            if (array.isEmpty()) {
                return ""
            }

            return "Parameter - ${array.joinToString(", ")}"
        }

        fun writeMessage(data: List<Any>): String {
            val stringRepresentation = ValueFormatter.formatValue(data)
            return "Write - $stringRepresentation"
        }
    }
}
