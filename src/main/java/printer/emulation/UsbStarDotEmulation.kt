/*
 * Serves the Star emulations on USB device connections for models that are not network-capable.
 * configure waits for idle through PrinterDriver. Each status request drains the port, then runs a
 * StarFrameParser loaded with the reset-code-page codes through RequestRunner. The fallback path
 * makes the same call.
 */
package printer.emulation

import app.lan.UsbDevicePrinter
import app.printer.PrinterStatus
import app.printer.commands.CodePageCommands
import app.printing2.RequestRunner
import parser.StarFrameParser
import printer.PrinterDriver

open class UsbStarDotEmulation(rawPort: UsbDevicePrinter) : BaseEmulation(rawPort) {
    override val port: UsbDevicePrinter = rawPort

    private fun sendCommand(timeout: Int) = PrinterDriver(this).waitForIdle(timeout)

    override fun configure(timeout: Int) = sendCommand(timeout)

    override fun fetchStatusInternal(timeout: Int): PrinterStatus {
        clear()

        val parser = StarFrameParser()
        parser.codes = CodePageCommands.resetCodePage().toList()

        RequestRunner.run(
            port,
            parser,
            timeout
        )
        return parser.getResult()
    }

    override fun fetchStatusFallback(timeout: Int) = fetchStatusInternal(timeout)
}
