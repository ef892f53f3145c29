/*
 * Parses printer replies with a status frame parser and a data frame parser and turns their
 * results into DiscoveryListener calls. getMessages joins both parsers' patterns into one request,
 * and handleResponse feeds the same bytes to both parsers, reporting done only when both succeed.
 * A change in the status flag fires onStarted or onFinished once per transition, tracked in
 * lastResult. A non-empty data payload fires onFound. Each callback is logged through
 * ErrorReporter only when a callback exists.
 */
package app.sync

import app.log.ErrorReporter
import app.printer.PrinterStatus
import app.printer.DiscoveryListener
import parser.DataFrameParser
import parser.ParseState
import parser.StatusFrameParser

open class ResponseHandler(private val callback: DiscoveryListener?) : ResultHandler {
    /**
     * This stays null until the first successful status parse, so the first parsed flag always
     * triggers a notification.
     */
    private var lastResult: Boolean? = null

    protected open val statusParser: StatusFrameParser = StatusFrameParser()
    protected open val dataParser: DataFrameParser = DataFrameParser()

    override fun hasPendingWork() = false

    override fun onStatus(status: PrinterStatus) = Unit

    private fun notifyChanged(oldValue: Boolean?, newValue: Boolean) {
        // Repeated equal flags, such as true then true, notify nothing, while true then false
        // calls onFinished.
        if (oldValue == newValue) {
            return
        }

        if (newValue)
            notifySuccess()
        else
            notifyFailure()
    }

    private fun handleStatus(response: List<Byte>): Boolean {
        val result = statusParser.parse(response, response.size)

        if (result.state == ParseState.Success) {
            notifyChanged(lastResult, statusParser.getSecondFlag())
            lastResult = statusParser.getSecondFlag()
        }

        return result.state == ParseState.Success
    }

    private fun handleData(response: List<Byte>): Boolean {
        val result = dataParser.parse(response, response.size)

        if (result.state == ParseState.Success) {
            notifyIfNotEmpty(dataParser.getPayload())
        }

        return result.state == ParseState.Success
    }

    private fun notifyMessages(payload: List<Any>) {
        if (callback != null) {
            ErrorReporter.createLogEntry(this).info {
                ErrorReporter.parameterMessage(payload)
            }
        }

        callback?.onFound(payload)
    }

    private fun notifySuccess() {
        if (callback != null) {
            ErrorReporter.createLogEntry(this).info {
                ErrorReporter.parameterMessage()
            }
        }

        callback?.onStarted()
    }

    private fun notifyIfNotEmpty(payload: List<Any>) {
        if (payload.isNotEmpty()) {
            notifyMessages(payload)
        }
    }

    private fun notifyFailure() {
        if (callback != null) {
            ErrorReporter.createLogEntry(this).info {
                ErrorReporter.parameterMessage()
            }
        }

        callback?.onFinished()
    }

    override fun getMessages(): List<Byte> {
        val messages = ArrayList<Byte>()

        messages.addAll(statusParser.patterns.flatten())
        messages.addAll(dataParser.patterns.flatten())

        return messages
    }

    override fun handleResponse(response: List<Byte>): Boolean {
        val primary = handleStatus(response)
        // Both parsers run on every call, even when the status parse fails, so a data payload is
        // still reported.
        val secondary = handleData(response)

        return primary && secondary
    }
}
