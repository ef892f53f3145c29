/*
 * Serves the Star emulations over Bluetooth. configure waits for the printer to become idle
 * through PrinterDriver. Both status paths drain the port, then run a request through a
 * StarFrameParser whose codes are set to the reset-code-page command bytes.
 */
package printer.emulation

import app.lan.BluetoothConnection
import app.printer.PrinterStatus
import app.printer.commands.CodePageCommands
import app.printing2.RequestRunner
import parser.StarFrameParser
import printer.PrinterDriver

class BluetoothStarEmulation(rawPort: BluetoothConnection) : BaseEmulation(rawPort) {
    override val port: BluetoothConnection = rawPort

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
