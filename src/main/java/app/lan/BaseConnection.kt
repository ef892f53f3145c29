/*
 * Provides the shared lifecycle for printer connections: subclasses supply the transport through
 * the abstract hooks, and the public Connection methods wrap those hooks with an open-state check.
 * A private opened flag is set only after ensureAdapter and openTransport both return, and it is
 * cleared after closeTransport. Until open succeeds, every read, write, peek and drain fails with
 * a logged StatusException. readFully and drain are built on readAvailable, so they pass through
 * the same check and the subclass's buffering. Callers must open before any I/O and close before
 * opening again.
 */
package app.lan

import android.util.Range
import app.log.ErrorReporter
import app.printer.PrintException
import app.printer.StatusException
import app.printing2.Stopwatch
import app.printing2.TextUtils
import com.starmicronics.stario10.InterfaceType

abstract class BaseConnection(
    val identifier: String
) : Connection {

    /**
     * Changed only through setOpened, which is open so a subclass can react to state changes.
     */
    private var opened = false
    // Matches the special identifier that selects the first device found.
    protected fun isDefaultDevice(name: String?): Boolean = "FirstFoundDevice__DefinedByStar".compareTo(name ?: "") == 0

    abstract fun ensureAdapter()
    abstract fun openTransport(timeoutMs: Int)
    abstract fun closeTransport()
    abstract fun writeData(data: List<Byte>, timeoutMs: Int)
    abstract fun readAvailableData(maxCount: Int): List<Byte>
    abstract fun peekBuffered(maxCount: Int): List<Byte>
    abstract fun getDeviceInfo(): List<String>
    abstract fun readRangeFromBuffer(range: Range<Int>): List<Byte>

    open fun setOpened(value: Boolean) {
        opened = value
    }

    override fun open(timeoutMs: Int) {
        if (isOpened()) {
            val ex = StatusException("Already Opened.")
            ErrorReporter.createLogEntry(this).info {
                ErrorReporter.errorMessage(ex)
            }
            throw ex
        }
        // If ensureAdapter or openTransport throws, opened stays false, so open can simply be
        // tried again.
        ensureAdapter()
        openTransport(timeoutMs)
        setOpened(true)
    }

    override fun close() {
        if (!isOpened()) {
            val ex = StatusException("Not opened.")
            ErrorReporter.createLogEntry(this).info {
                ErrorReporter.errorMessage(ex)
            }
            throw ex
        }
        // opened is cleared only if closeTransport returns without throwing.
        closeTransport()
        setOpened(false)
    }

    override fun drain() {
        if (!isOpened()) {
            val ex = StatusException("Not opened.")
            ErrorReporter.createLogEntry(this).info {
                ErrorReporter.errorMessage(ex)
            }
            throw ex
        }
        // Reads and discards in 1024-byte batches until a call returns nothing, emptying whatever
        // is already buffered or pending.
        while (readAvailable(1024).isNotEmpty()) {
        }
    }

    override fun write(data: List<Byte>, timeoutMs: Int) {
        if (!isOpened()) {
            val ex = StatusException("Not opened.")
            ErrorReporter.createLogEntry(this).info {
                ErrorReporter.errorMessage(ex)
            }
            throw ex
        }
        // The adapter is checked on every write, not only at open, so a subclass can reject the
        // write if its adapter became unavailable after open.
        ensureAdapter()
        writeData(data, timeoutMs)
    }

    override fun peek(maxCount: Int): List<Byte> {
        if (!isOpened()) {
            val ex = StatusException("Not opened.")
            ErrorReporter.createLogEntry(this).info {
                ErrorReporter.errorMessage(ex)
            }
            throw ex
        }
        return peekBuffered(maxCount)
    }

    override fun readRange(range: Range<Int>): List<Byte> {
        if (!isOpened()) {
            val ex = StatusException("Not opened.")
            ErrorReporter.createLogEntry(this).info {
                ErrorReporter.errorMessage(ex)
            }
            throw ex
        }
        return readRangeFromBuffer(range)
    }

    override fun readAvailable(maxCount: Int): List<Byte> {
        if (!isOpened()) {
            val ex = StatusException("Not opened.")
            ErrorReporter.createLogEntry(this).info {
                ErrorReporter.errorMessage(ex)
            }
            throw ex
        }
        return readAvailableData(maxCount)
    }

    override fun readFully(minCount: Int, timeoutMs: Int): List<Byte> {
        if (!isOpened()) {
            val ex = StatusException("Not opened.")
            ErrorReporter.createLogEntry(this).info {
                ErrorReporter.errorMessage(ex)
            }
            throw ex
        }
        ensureAdapter()
        val result = ArrayList<Byte>()
        val timer = Stopwatch()
        timer.start()
        while (true) {
            // Asks only for the bytes still missing, so the result does not grow past minCount as
            // long as readAvailable keeps to its limit; e.g. minCount 8 with 5 bytes already
            // received asks for 3 next.
            val newData = readAvailable(minCount - result.size)
            result.addAll(newData)
            if (result.size == minCount) {
                return result
            }
            // The timeout is checked after each read, so at least one read happens even when
            // timeoutMs is 0, and a read that completes the request wins over an expired timer.
            if (timer.elapsed() > timeoutMs) {
                val ex = PrintException("Request timed out.")
                ErrorReporter.createLogEntry(this).info {
                    ErrorReporter.errorMessage(ex)
                }
                throw ex
            }
            // Polls every 10 ms because readAvailable may return fewer bytes than were asked for.
            Thread.sleep(10)
        }
    }

    override fun isOpened(): Boolean {
        return opened
    }

    override fun matchesDevice(interfaceType: InterfaceType, identifier: String?): Boolean {
        // The normalized identifier must equal one of the subclass's device-info strings exactly,
        // and the interface type must match as well.
        val input = TextUtils.normalizeMac(identifier)
        return getInterfaceType() == interfaceType &&
            getDeviceInfo().contains(input)
    }
}
