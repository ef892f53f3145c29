/*
 * Reads status from a Bluetooth printer in mobile ESC/POS mode. configure does nothing, and both
 * status paths drain the port, run a request through RequestRunner and return the flags gathered
 * by ByteFlagParser.
 */
package printer.emulation

import app.lan.BluetoothConnection
import app.printer.PrinterStatus
import app.printing2.RequestRunner
import parser.ByteFlagParser

class BluetoothEscPosMobileEmulation(rawPort: BluetoothConnection) : BaseEmulation(rawPort) {
    override val port: BluetoothConnection = rawPort

    override fun configure(timeout: Int) {
        return
    }

    override fun fetchStatusInternal(timeout: Int): PrinterStatus {
        clear()

        val parser = ByteFlagParser()

        RequestRunner.run(
            port,
            parser,
            timeout
        )
        return parser.getFlags()
    }

    override fun fetchStatusFallback(timeout: Int) = fetchStatusInternal(timeout)
}
