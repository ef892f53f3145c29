/*
 * Reads Star status on USB device connections for network-capable models by polling rather than
 * sending a request. pollResponse reads chunks of up to 1024 bytes and keeps the status from the
 * last chunk that parsed as a frame. fetchStatusInternal repeats it every 10 ms until a status
 * appears or the timeout passes, and clear runs one poll to consume pending data. configure cuts
 * paper through PrinterDriver.
 */
package printer.emulation

import app.lan.UsbDevicePrinter
import app.printer.PrinterStatus
import app.printer.PrintException
import app.log.ErrorReporter
import app.printing2.Stopwatch
import parser.ParseState
import parser.StarFrameParser
import printer.PrinterDriver

class UsbStarPollingEmulation(rawPort: UsbDevicePrinter) : BaseEmulation(rawPort) {

    // Reads and parses chunks until no data is left, or a chunk parsed whole after at least two results
    private fun pollResponse(): PrinterStatus? {
        var result: PrinterStatus? = null

        var parsedLength = 0
        var byteFlagsFound = 0
        var data = listOf<Byte>()

        while (true) {
            val parser = StarFrameParser()

            data = read(1024)

            val parseResult = parser.parse(data, data.size)

            // Length of the range the parser consumed in this chunk, compared with the chunk size
            // below.
            parsedLength = parseResult.range.upper - parseResult.range.lower

            if (parseResult.state == ParseState.Success) {
                ++byteFlagsFound
                result = parser.getResult()
            }

            // Stops on an empty read, or when the whole chunk parsed and at least two frames have
            // succeeded across passes. Example: two full-frame chunks end the loop on the second.
            // A single frame followed by an empty read also ends it and returns that frame's
            // status.
            if (data.isEmpty() || parsedLength == data.size && 2 <= byteFlagsFound) {
                break
            }
        }
        return result
    }

    private fun sendCommand(timeout: Int) = PrinterDriver(this).cutPaper(timeout)

    /**
     * Polls instead of draining, so pending data passes through the parser; the status it finds is
     * ignored.
     */
    override fun clear() {
        pollResponse()
    }

    override fun configure(timeout: Int) = sendCommand(timeout)
    override fun fetchStatusInternal(timeout: Int): PrinterStatus {
        val stopwatch = Stopwatch().also { it.start() }

        var result: PrinterStatus? = null

        while (true) {
            result = pollResponse()
            if (result != null || timeout <= stopwatch.elapsed()) {
                break
            }
            Thread.sleep(10)
        }

        // Null means no frame parsed before the timeout. The error is logged, then thrown.
        if (result == null) {
            val exception = PrintException("Request timed out.")

            ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(exception) }
            throw exception
        }
        return result
    }
    override fun fetchStatusFallback(timeout: Int) = fetchStatusInternal(timeout)
}
