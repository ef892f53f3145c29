/*
 * Handles ESC/POS printers on a USB device connection. configure feeds paper through
 * EscPosPrinter, and status is built by a CompositeParser from a request sent through
 * RequestRunner. The internal path drains pending bytes before the request, while the fallback
 * leaves them for the parser.
 */
package printer.emulation

import app.lan.Connection
import app.lan.UsbDevicePrinter
import app.printer.PrinterStatus
import app.printing2.RequestRunner
import parser.CompositeParser
import printer.EscPosPrinter

class UsbEscPosEmulation(rawPort: UsbDevicePrinter) : BaseEmulation(rawPort) {
    override val port: UsbDevicePrinter = rawPort

    private fun parseResponse(connection: Connection, timeout: Int): PrinterStatus {
        val parser = CompositeParser()
        RequestRunner.run(
            connection,
            parser,
            timeout
        )
        return parser.buildResult()
    }

    private fun sendCommand(timeout: Int) = EscPosPrinter(this).feed(timeout)

    override fun configure(timeout: Int) = sendCommand(timeout)
    override fun fetchStatusInternal(timeout: Int): PrinterStatus {
        clear()
        return parseResponse(
            port,
            timeout
        )
    }
    override fun fetchStatusFallback(timeout: Int): PrinterStatus {
        return parseResponse(
            port,
            timeout
        )
    }
}
