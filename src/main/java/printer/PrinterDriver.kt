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
import app.log.ErrorReporter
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

    private val port: PrinterPort = port

    override fun getPort(): PrinterPort = port

    override fun prepare(timeout: Int) {

        val watch = Stopwatch()
        watch.start()

        // Fail early if the device already reports an error
        var status = port.fetchStatus(timeout - watch.elapsed().toInt())
        // This check sits outside the try, so its error is logged here and not repeated by the
        // catch handler.
        if (status.hasError) {
            val ex = DeviceException("Device has error.", ErrorCode.DeviceHasError, status)
            ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(ex) }
            throw ex
        }

        // Enable checksums, set density, enable beeps, and select code page.
        val commands = ArrayList<Byte>()
        commands.addAll(ChecksumCommands.checksumQuery().toList())
        commands.addAll(PrintDensityCommands.highDensity().toList())
        commands.addAll(BeepCommands.beepOn().toList())
        commands.addAll(CodePageCommands.resetCodePage().toList())

        // Each device call gets only the time left in the budget. For example, a 3000 ms timeout
        // with 400 ms already spent passes 2600.
        port.write(commands, timeout - watch.elapsed().toInt())

        // Wait for completion or error
        try {
            while (true) {
                status = port.fetchStatus(timeout - watch.elapsed().toInt())
                if (status.hasError) {
                    throw DeviceException("Device has error.", ErrorCode.DeviceHasError, status)
                }
                // The printer counts as ready only when the state reads 0 and the paper is not
                // held. Any other combination keeps polling.
                if (status.extendedStatus.bufferSize ?: -1 == 0
                    && status.extendedStatus.presenterPaperPresent == false) {
                    break
                }
                if (timeout < watch.elapsed())
                    // An empty SdkException only routes control to the catch below, which turns an
                    // expired timeout into a specific DeviceException.
                    throw SdkException("")      // Use the timeout handler
                Thread.sleep(100)
            }
        } catch (ex: SdkException) {
            var err: SdkException = ex
            // The error is replaced only when the time budget is spent. Device errors raised
            // before then are logged and rethrown unchanged.
            if (timeout < watch.elapsed()) {
                // A held sheet at timeout is reported separately so the caller can tell it apart
                // from a generic initialization failure.
                if (status.extendedStatus.presenterPaperPresent ?: false == true) {
                    err = DeviceException("Printer is holding paper.", ErrorCode.PrinterHoldingPaper, status)
                } else {
                    err = DeviceException("Initialize failed.", flags = status)
                }
            }
            ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(err) }
            throw err
        }

        // Disable density
        port.write(
            PrintDensityCommands.lowDensity().toList(),
            timeout - watch.elapsed().toInt()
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
        commands.addAll(BeepCommands.beepOff().toList())
        commands.addAll(PrintDensityCommands.highDensity().toList())

        // Wait for printing completion, error or timeout
        try {
            port.write(commands, timeout - watch.elapsed().toInt())

            // Poll the status until the printer is done or we give up.
            while (true) {
                val status = port.fetchStatus(timeout - watch.elapsed().toInt())
                if (status.hasError) {
                    throw DeviceException("Device has error.", ErrorCode.DeviceHasError, status)
                }
                if (status.extendedStatus.bufferSize ?: -1 == 1) {
                    // SUCCESS!!!
                    return
                }
                if (timeout < watch.elapsed())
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
            if (timeout < watch.elapsed()) {
                err = DeviceException("Print timed out.", ErrorCode.PrintingTimeout)
            }
            ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(err) }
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
        port.write(CodePageCommands.fontStyle(false, false).toList(), timeout)
        val gapWatch = Stopwatch()
        gapWatch.start()
        while (true) {
            val received = port.read(1024)
            // Any incoming byte restarts the quiet window. Idle means 50 ms with nothing read.
            if (!received.isEmpty()) gapWatch.start()
            if (50L < gapWatch.elapsed()) {
                return
            }
            // This fails only if the port never stays quiet for 50 ms before the timeout.
            if (timeout < watch.elapsed()) {
                val ex = DiscoveryException("Initialize failed.")
                ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(ex) }
                throw ex
            }
        }
    }

    /**
     * Send the cut paper commands.
     */
    fun cutPaper(timeout: Int) {
        port.write(
            CodePageCommands.fontStyle(true, true).toList(),
            timeout
        )
    }

    companion object

}
