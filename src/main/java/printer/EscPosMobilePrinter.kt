/*
 * Wraps each job in a print-mode handshake for the mobile ESC/POS emulation. prepare checks the
 * device status, sends a disable-then-enable pair, checks the one-byte acknowledgement and then
 * switches print mode off again. finish switches print mode back on, checks the same
 * acknowledgement and then checks the status again. Each method starts its own stopwatch, so each
 * port call gets what remains of the timeout passed in.
 */
package printer

import app.log.ErrorReporter
import app.printer.DeviceException
import app.printer.DiscoveryException
import app.printer.ErrorCode
import app.printing2.Stopwatch
import app.printer.commands.PrintModeCommands
import printer.emulation.PrinterPort

class EscPosMobilePrinter(
    port: PrinterPort,
    private val cutEnabled: Boolean,
    private val drawerEnabled: Boolean,
) : BasePrinter(port, cutEnabled, drawerEnabled) {

    /**
     * This is a separate reference because the base class keeps its port private, and getPort
     * returns this same object.
     */
    private val port = port

    override fun prepare(timeout: Int) {
        val watch = Stopwatch().also { it.start() }
        val status = port.fetchStatus(timeout - watch.elapsed().toInt())

        if (status.hasError) {
            val exception = DeviceException("Device has error.", ErrorCode.DeviceHasError, status)
            ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(exception) }
            throw exception
        }

        val disable = PrintModeCommands.disablePrintMode().toList()
        val enable = PrintModeCommands.enablePrintMode().toList()
        val command = ArrayList<Byte>()
        // Disable goes before enable in a single write, so the device receives both in that order
        // before the acknowledgement is read.
        command.addAll(disable)
        command.addAll(enable)
        port.write(command, timeout - watch.elapsed().toInt())

        // The device answers with a single byte, 0x26 or 0x27
        val enableRes = port.readWithTimeout(1, timeout - watch.elapsed().toInt())
        if (enableRes[0] != 0x26.toByte() && enableRes[0] != 0x27.toByte()) {
            val exception = DiscoveryException("Bad response from device.")
            ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(exception) }
            throw exception
        }

        // Print mode is switched off again just before print writes the job bytes.
        port.write(disable, timeout - watch.elapsed().toInt())
    }

    override fun finish(timeout: Int) {
        val watch = Stopwatch().also { it.start() }
        val enableRes = try {
            port.write(PrintModeCommands.enablePrintMode().toList(), timeout - watch.elapsed().toInt())
            port.readWithTimeout(1, timeout - watch.elapsed().toInt())
        } catch (e: Exception) {
            // Any write or read failure becomes a print-timeout error once the elapsed time
            // exceeds the budget; otherwise the original exception is logged and rethrown.
            val exception = if (timeout < watch.elapsed()) DeviceException(
                "Print timed out.",
                ErrorCode.PrintingTimeout
            ) else e
            ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(exception) }
            throw exception
        }
        if (enableRes[0] != 0x26.toByte() && enableRes[0] != 0x27.toByte()) {
            val exception = DiscoveryException("Bad response from device.")
            ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(exception) }
            throw exception
        }
        // The status is read only after a valid acknowledgement, so a bad reply is reported as a
        // discovery error even if the device also has an error.
        val status = port.fetchStatus(timeout - watch.elapsed().toInt())

        if (status.hasError) {
            val exception = DeviceException("Device has error.", ErrorCode.DeviceHasError, status)
            ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(exception) }
            throw exception
        }
    }

    override fun getPort(): PrinterPort {
        return port
    }
}
