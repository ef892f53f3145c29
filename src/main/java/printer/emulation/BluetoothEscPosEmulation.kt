/*
 * Handles status and configuration for an ESC/POS printer reached over Bluetooth. Both status
 * paths send a request through RequestRunner and build the status with a CompositeParser. The
 * internal path drains the port first, while the fallback keeps any bytes already waiting.
 * configure feeds paper through an EscPosPrinter that wraps this emulation.
 */
package printer.emulation

import app.lan.BluetoothConnection
import app.lan.Connection
import app.printer.PrinterStatus
import parser.CompositeParser
import printer.EscPosPrinter
import app.printing2.RequestRunner

class BluetoothEscPosEmulation(rawPort: BluetoothConnection) : BaseEmulation(rawPort) {
    override val port: BluetoothConnection = rawPort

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
