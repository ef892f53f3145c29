/*
 * Wraps a Connection and its Emulation, offering byte writes, reads and peeks plus status fetches;
 * the emulation is a var, so it can be replaced on a live port.
 */
package printer.emulation

import android.util.Range
import app.lan.Connection
import app.printer.PrinterStatus
import app.printer.Emulation

/**
 * A connection seen through the printer's emulation: raw byte access plus status requests.
 */
interface PrinterPort {
    val port: Connection
    var emulation: Emulation

    fun close()
    fun clear()
    fun write(data: List<Byte>, timeout: Int)
    fun peek(size: Int): List<Byte>
    fun isConnected(): Boolean
    fun read(size: Int): List<Byte>
    fun readWithTimeout(size: Int, timeout: Int): List<Byte>
    fun readRange(range: Range<Int>): List<Byte>
    fun fetchStatus(timeout: Int): PrinterStatus
    /**
     * fetchStatusAsync still returns a PrinterStatus directly, just as fetchStatus does.
     */
    fun fetchStatusAsync(timeout: Int): PrinterStatus
    fun configure(timeout: Int)
}
