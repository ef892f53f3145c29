/*
 * Frames each ESC/POS print job with paper-handling command sequences and polls the device status
 * until each sequence takes effect. prepare feeds and cuts ahead of the job and clears the port at
 * the end, and finish feeds back, cuts and resets after the job. Each method times all of its port
 * calls with its own stopwatch against the timeout it receives.
 */
package printer

import app.log.ErrorReporter
import app.printer.DeviceException
import app.printer.ErrorCode
import app.printer.SdkException
import app.printing2.Stopwatch
import app.printer.commands.BarcodeCommands
import app.printer.commands.CutPaperCommands
import app.printer.commands.ReverseFeedCommands
import printer.emulation.PrinterPort

class EscPosPrinter(
    port: PrinterPort,
    private val cutEnabled: Boolean = false,
    private val drawerEnabled: Boolean = false
) : BasePrinter(port, cutEnabled, drawerEnabled) {

    /**
     * This is the same object that getPort returns, because the base class keeps its own reference
     * private.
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

        val command = ArrayList<Byte>()
        // The full cut, forward feed and feed reset go out in one write, so they reach the device
        // as a single sequence.
        command.addAll(CutPaperCommands.fullCut().toList())
        command.addAll(ReverseFeedCommands.feedForward().toList())
        command.addAll(ReverseFeedCommands.feedReset().toList())
        port.write(command, timeout - watch.elapsed().toInt())

        try {
            // Poll until the device reports status code 0
            while (true) {
                val response = port.fetchStatusAsync(timeout - watch.elapsed().toInt())

                if (response.hasError) {
                    throw DeviceException("Device has error.", ErrorCode.DeviceHasError, response)
                }

                if (response.extendedStatus.position == 0) {
                    break
                }

                // The budget is checked only after a status read, so an already expired timeout
                // still polls once. The SdkException only hands control to the catch below.
                if (timeout < watch.elapsed()) {
                    throw SdkException("")
                }

                Thread.sleep(100)
            }
        } catch (e: SdkException) {
            // Only the timeout case is replaced, by an initialization error, and other
            // SdkExceptions are logged and rethrown unchanged.
            val exception = if (timeout < watch.elapsed()) DeviceException("Initialize failed.") else e
            ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(exception) }
            throw exception
        }

        port.write(CutPaperCommands.partialCut().toList(), timeout - watch.elapsed().toInt())

        port.clear()
    }

    override fun finish(timeout: Int) {
        val watch = Stopwatch().also { it.start() }
        val command = ArrayList<Byte>()
        command.addAll(ReverseFeedCommands.feedBackward().toList())
        command.addAll(CutPaperCommands.fullCut().toList())
        command.addAll(ReverseFeedCommands.feedReset().toList())

        try {
            port.write(command, timeout - watch.elapsed().toInt())
            // Poll until the device reports status code 1
            while (true) {
                val response = port.fetchStatusAsync(timeout - watch.elapsed().toInt())
                if (response.hasError) {
                    throw DeviceException("Device has error.", ErrorCode.DeviceHasError, response)
                }
                // Returning from inside the try ends finish normally, and every exception thrown
                // in the loop, DeviceException included, passes through the catch below.
                if (response.extendedStatus.position == 1) return
                if (timeout < watch.elapsed()) throw SdkException("")
                Thread.sleep(100)
            }
        } catch (e: Exception) {
            // Once the elapsed time exceeds the budget, even a device-error exception is replaced
            // by a print-timeout error.
            val exception = if (timeout < watch.elapsed()) DeviceException(
                "Print timed out.",
                ErrorCode.PrintingTimeout
            ) else e
            ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(exception) }
            throw exception
        }
    }

    /**
     * Writes the barcode setup sequence outside the print flow, giving the whole timeout to that
     * one write.
     */
    fun feed(timeout: Int) {
        getPort().write(BarcodeCommands.barcodeSetup().toList(), timeout)
    }

    override fun getPort(): PrinterPort {
        return port
    }
}
