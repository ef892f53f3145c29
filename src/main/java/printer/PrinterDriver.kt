package printer

import app.printer.DeviceException
import app.printer.DiscoveryException
import app.printer.ErrorCode
import app.printer.SdkException
import app.printer.commands.BeepCommands
import app.printer.commands.ChecksumCommands
import app.printer.commands.CodePageCommands
import app.printer.commands.PrintDensityCommands
import app.printing2.Stopwatch
import logging.ErrorReporter
import printer.emulation.PrinterPort

/**
 * Drives the printer hardware through a [PrinterPort], checking device status
 * and reporting failures.
 */
class PrinterDriver
    (
        port: PrinterPort,
        // When set, status polling while finishing waits longer between reads
        val reportErrors: Boolean = false,
        private val logEvents: Boolean = false
    ) : BasePrinter(port, reportErrors, logEvents) {

    override val port: PrinterPort = port

    override fun prepare(timeout: Int) {

        val watch = Stopwatch()
        watch.start()

        // Fail early if the device already reports an error
        var status = port.readStatus(timeout - watch.elapsedMillis().toInt())
        // This check sits outside the try, so its error is logged here and not repeated by the
        // catch handler.
        if (status.hasError) {
            val ex = DeviceException("Device has error.", ErrorCode.DeviceHasError, status)
            ErrorReporter.logger(this).error { ErrorReporter.describe(ex) }
            throw ex
        }

        // Enable checksums, set density, enable beeps, and select code page.
        val commands = ArrayList<Byte>()
        commands.addAll(ChecksumCommands.enableCommands().toList())
        commands.addAll(PrintDensityCommands.enableCommands().toList())
        commands.addAll(BeepCommands.enableCommands().toList())
        commands.addAll(CodePageCommands.selectCommands().toList())

        // Each device call gets only the time left in the budget. For example, a 3000 ms timeout
        // with 400 ms already spent passes 2600.
        port.write(commands, timeout - watch.elapsedMillis().toInt())

        // Wait for completion or error
        try {
            while (true) {
                status = port.readStatus(timeout - watch.elapsedMillis().toInt())
                if (status.hasError) {
                    throw DeviceException("Device has error.", ErrorCode.DeviceHasError, status)
                }
                // The printer counts as ready only when the state reads 0 and the paper is not
                // held. Any other combination keeps polling.
                if (status.status.state ?: -1 == 0
                    && status.status.paperHeld == false) {
                    break
                }
                if (timeout < watch.elapsedMillis())
                    // An empty SdkException only routes control to the catch below, which turns an
                    // expired timeout into a specific DeviceException.
                    throw SdkException("")      // Use the timeout handler
                Thread.sleep(100)
            }
        } catch (ex: SdkException) {
            var err: SdkException = ex
            // The error is replaced only when the time budget is spent. Device errors raised
            // before then are logged and rethrown unchanged.
            if (timeout < watch.elapsedMillis()) {
                // A held sheet at timeout is reported separately so the caller can tell it apart
                // from a generic initialization failure.
                if (status.status.paperHeld ?: false == true) {
                    err = DeviceException("Printer is holding paper.", ErrorCode.PrinterHoldingPaper, status)
                } else {
                    err = DeviceException("Initialize failed.", inner = status)
                }
            }
            ErrorReporter.logger(this).error { ErrorReporter.describe(err) }
            throw err
        }

        // Disable density
        port.write(
            PrintDensityCommands.disableCommands().toList(),
            timeout - watch.elapsedMillis().toInt()
        )
    }


    /**
     * Waits for the printer to report that printing has finished.
     * Fails when the device reports an error or the timeout runs out.
     */
    override fun finish(timeout: Int) {
        val watch = Stopwatch()
        watch.start()

        val commands = ArrayList<Byte>()
        commands.addAll(BeepCommands.disableCommands().toList())
        commands.addAll(PrintDensityCommands.enableCommands().toList())

        // Wait for printing completion, error or timeout
        try {
            port.write(commands, timeout - watch.elapsedMillis().toInt())

            // Poll the status until the printer is done or we give up.
            while (true) {
                val status = port.readStatus(timeout - watch.elapsedMillis().toInt())
                if (status.hasError) {
                    throw DeviceException("Device has error.", ErrorCode.DeviceHasError, status)
                }
                if (status.status.state ?: -1 == 1) {
                    // SUCCESS!!!
                    return
                }
                if (timeout < watch.elapsedMillis())
                    // This is the same signalling pattern as in prepare: the empty exception only
                    // hands off to the timeout handling in the catch.
                    throw SdkException("")      // Will use the timeout handler below

                // When reportErrors is set, the poll interval doubles from 100 to 200 ms.
                if (reportErrors) {
                    Thread.sleep(200)
                } else {
                    Thread.sleep(100)
                }
            }
        } catch (ex: Exception) {
            var err = ex
            if (timeout < watch.elapsedMillis()) {
                err = DeviceException("Print timed out.", ErrorCode.PrintingTimeout)
            }
            ErrorReporter.logger(this).error { ErrorReporter.describe(err) }
            throw err
        }
    }

    /**
     * Sends a status request and waits until the port has stayed quiet for 50 ms.
     */
    fun waitForIdle(timeout: Int) {
        val watch = Stopwatch()
        watch.start()
        // Unlike prepare and finish, this passes the full timeout, not the time remaining.
        port.write(CodePageCommands.statusCommands(false, false).toList(), timeout)
        val gapWatch = Stopwatch()
        gapWatch.start()
        while (true) {
            val r = port.read(1024)
            // Any incoming byte restarts the quiet window. Idle means 50 ms with nothing read.
            if (!r.isEmpty()) gapWatch.reset()
            if (50L < gapWatch.elapsedMillis()) {
                return
            }
            // This fails only if the port never stays quiet for 50 ms before the timeout.
            if (timeout < watch.elapsedMillis()) {
                val ex = DiscoveryException("Initialize failed.")
                ErrorReporter.logger(this).error { ErrorReporter.describe(ex) }
                throw ex
            }
        }
    }

    /**
     * Send the cut paper commands.
     */
    fun cutPaper(timeout: Int) {
        port.write(
            CodePageCommands.statusCommands(true, true).toList(),
            timeout
        )
    }

    companion object

}
