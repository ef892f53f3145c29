/*
 * Provides the shared base for the printer port emulations. It forwards close, clear, write, peek,
 * read and connection checks straight to the wrapped connection. It also adds a blocking read that
 * polls until an exact byte count arrives or a timeout passes. Status requests go through
 * fetchStatus or fetchStatusAsync, which call the subclass hooks fetchStatusInternal and
 * fetchStatusFallback and log the status before returning it. The emulation field starts as
 * Unknown and is set by EmulationFactory after construction.
 */
package printer.emulation

import android.util.Range
import app.lan.Connection
import app.printer.PrinterStatus
import app.printer.Emulation
import app.printer.PrintException
import app.log.ErrorReporter
import app.printing2.Stopwatch

abstract class BaseEmulation(rawPort: Connection) : PrinterPort {
    override val port: Connection = rawPort
    override var emulation = Emulation.Unknown

    override fun close() = port.close()
    override fun clear() = port.drain()
    override fun write(data: List<Byte>, timeout: Int) = port.write(data, timeout)
    override fun peek(size: Int) = port.peek(size)
    override fun isConnected() = port.isOpened()
    override fun read(size: Int) = port.readAvailable(size)

    /**
     * Each pass asks only for the bytes still missing and sleeps 10 ms between passes. Example:
     * size 8 and a first read of 5 bytes means the next pass requests 3.
     */
    override fun readWithTimeout(size: Int, timeout: Int): List<Byte> {
        val result = mutableListOf<Byte>()
        val watch = Stopwatch()

        watch.start()
        while (true) {
            result.addAll(read(size - result.size))
            if (result.size == size) {
                break
            }
            // The timeout is checked only after a read, so a read that completes the request is
            // kept even if the time has run out. On expiry the error is logged before it is
            // thrown.
            if (timeout < watch.elapsed()) {
                val exception = PrintException("Request timed out.")

                ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(exception) }
                throw exception
            }
            Thread.sleep(10)
        }
        return result
    }

    override fun readRange(range: Range<Int>): List<Byte> {
        return port.readRange(range)
    }

    override fun fetchStatus(timeout: Int): PrinterStatus {
        val result = fetchStatusInternal(timeout)
        ErrorReporter.createLogEntry(this).info { ErrorReporter.statusMessage(result) }
        return result
    }

    override fun fetchStatusAsync(timeout: Int): PrinterStatus {
        val result = fetchStatusFallback(timeout)
        ErrorReporter.createLogEntry(this).info { ErrorReporter.statusMessage(result) }
        return result
    }

    protected abstract fun fetchStatusInternal(timeout: Int): PrinterStatus
    protected abstract fun fetchStatusFallback(timeout: Int): PrinterStatus
}
