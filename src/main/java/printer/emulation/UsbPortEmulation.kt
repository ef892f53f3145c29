/*
 * Reads status from a printer attached as a USB accessory, the class the factory picks for every
 * emulation on such a connection. configure does nothing. Both status paths drain the port and run
 * one request through RequestRunner with a StarFrameParser carrying the reset-code-page codes.
 */
package printer.emulation

import app.lan.UsbAccessoryPrinter
import app.printer.PrinterStatus
import app.printer.commands.CodePageCommands
import app.printing2.RequestRunner
import parser.StarFrameParser

open class UsbPortEmulation(rawPort: UsbAccessoryPrinter) : BaseEmulation(rawPort) {
    override val port: UsbAccessoryPrinter = rawPort

    override fun configure(timeout: Int) {
        return
    }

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
