package app.sync

import app.printer.PrinterStatus

/**
 * One consumer of the status loop: the requests it sends and what it makes of the replies.
 */
interface ResultHandler {
    fun hasPendingWork(): Boolean
    fun onStatus(status: PrinterStatus)
    /**
     * The request bytes for the loop to send for this handler.
     */
    fun getMessages(): List<Byte>
    fun handleResponse(response: List<Byte>): Boolean
}
