/*
 * Implements the Bluetooth transport over an RFCOMM socket: the target device is looked up once
 * and cached, then connected with retries until a timeout. Incoming bytes are pulled from the
 * socket's input stream into a SlidingBuffer only when a read, peek or range request finds too few
 * buffered, and all reads are served from that buffer. Writes go straight to the output stream in
 * 1024-byte chunks. Closing drops the socket and the buffer but keeps the cached device, so
 * getDeviceInfo still reports its name and address afterwards.
 */
package app.lan

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.util.Range
import app.log.ErrorReporter
import app.printer.CommunicationException
import app.printer.ErrorCode
import app.printer.PrintException
import app.printer.PrinterException
import app.printer.SdkException
import app.printing2.SlidingBuffer
import app.printing2.Stopwatch
import app.printing2.TextUtils
import com.starmicronics.stario10.InterfaceType
import device.search.BluetoothPrinterDiscovery
import java.io.IOException
import java.util.UUID

class BluetoothConnection(
    identifier: String
) : BaseConnection(identifier) {

    /**
     * Resolved on the first open and kept across close, so a reopen skips discovery.
     */
    private var device: BluetoothDevice? = null
    private var socket: BluetoothSocket? = null
    /**
     * Holds received bytes between the non-blocking socket reads and the read methods; it is
     * cleared on close.
     */
    private val receiveBuffer = SlidingBuffer<Byte>()

    override fun getInterfaceType(): InterfaceType = InterfaceType.Bluetooth

    /**
     * Turns a failed discovery lookup into a logged CommunicationException, so openTransport never
     * proceeds with a null device.
     */
    private fun findDevice(identifier: String): BluetoothDevice {
        val device = BluetoothPrinterDiscovery.findDevice(identifier)
        if (device == null) {
            val ex = CommunicationException("Device not found.")
            ErrorReporter.createLogEntry(this).info {
                ErrorReporter.errorMessage(ex)
            }
            throw ex
        }
        return device
    }

    private fun checkBluetoothEnabled() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // A null default adapter means the device has no Bluetooth support; any state other than
        // STATE_ON, including turning on, is also rejected with the BluetoothUnavailable code.
        if (adapter == null || adapter.getState() != BluetoothAdapter.STATE_ON) {
            val ex = PrinterException("Bluetooth unavailable.", ErrorCode.BluetoothUnavailable)
            ErrorReporter.createLogEntry(this).info {
                ErrorReporter.errorMessage(ex)
            }
            throw ex
        }
    }

    // Moves whatever the socket has pending into the receive buffer, without blocking.
    private fun fillReceiveBuffer() {
        val activeSocket = socket ?: throw IllegalStateException()
        val data = ByteArray(1024 * 10)
        // An IOException is swallowed, so a broken socket looks the same as no pending data and
        // callers just see fewer bytes.
        try {
            // Reading only when available() reports data keeps read from blocking; one read takes
            // at most 10240 bytes, so larger bursts arrive over several calls.
            val available = activeSocket.getInputStream().available()
            if (1 <= available) {
                val count = activeSocket.getInputStream().read(data, 0, data.size)
                if (count >= 0) {
                    val bytes = data.asList().subList(0, count)
                    receiveBuffer.addAll(bytes)
                    ErrorReporter.createLogEntry(this).info {
                        ErrorReporter.receivedMessage(bytes)
                    }
                }
            }
        } catch (e: IOException) {
        }
    }

    override fun ensureAdapter() {
        checkBluetoothEnabled()
    }

    override fun openTransport(timeoutMs: Int) {
        var target = device
        if (target == null) {
            target = findDevice(identifier)
            device = target
        }
        // The timer starts after the device lookup, so discovery time does not count against
        // timeoutMs.
        val timer = Stopwatch()
        timer.start()
        while (true) {
            var candidate: BluetoothSocket? = null
            try {
                // A fresh socket is created on each attempt because a socket whose connect failed
                // is not reused; the failed one is closed. Retries continue every 10 ms until
                // timeoutMs has passed.
                candidate = target.createInsecureRfcommSocketToServiceRecord(SPP_UUID)
                candidate.connect()
                socket = candidate
                return
            } catch (e: Exception) {
                // A failure while closing the abandoned socket is ignored, so it cannot hide the
                // retry or timeout decision.
                try { candidate?.close() } catch (_: IOException) { }
                if (timeoutMs < timer.elapsed()) {
                    val ex = PrintException("Open failed.")
                    ErrorReporter.createLogEntry(this).info {
                        ErrorReporter.errorMessage(ex)
                    }
                    throw ex
                }
                Thread.sleep(10)
            }
        }
    }

    override fun closeTransport() {
        try {
            // Streams are closed before the socket; an IOException skips the remaining closes but
            // still reaches the finally block.
            socket?.getOutputStream()?.close()
            socket?.getInputStream()?.close()
            socket?.close()
        } catch (e: IOException) {
        } finally {
            socket = null
            // Clearing the buffer keeps bytes from the previous session out of reads after a
            // reopen.
            receiveBuffer.clear()
        }
    }

    override fun writeData(data: List<Byte>, timeoutMs: Int) {
        val timer = Stopwatch()
        timer.start()
        // A null socket throws before the try, so it escapes as IllegalStateException rather than
        // PrintException.
        val activeSocket = socket ?: throw IllegalStateException()
        var offset = 0
        var maxChunk = 1024
        val bytes = data.toByteArray()
        try {
            while (offset < data.size) {
                val remaining = data.size - offset
                if (remaining < maxChunk) {
                    // The last chunk is shortened to what remains; e.g. 2500 bytes go out as 1024,
                    // 1024 and 452.
                    maxChunk = remaining
                }
                activeSocket.getOutputStream().write(bytes, offset, maxChunk)
                ErrorReporter.createLogEntry(this).info {
                    ErrorReporter.writeMessage(
                        bytes.asList().subList(offset, offset + maxChunk)
                    )
                }
                offset += maxChunk
                // The timeout is checked only after a chunk is written, so chunks already sent
                // stay sent; the SdkException raised here is caught below and, like any I/O error,
                // rethrown as PrintException.
                if (timer.elapsed().toInt() > timeoutMs) {
                    throw SdkException("")
                }
            }
        } catch (e: Exception) {
            val ex = PrintException("Write failed.")
            ErrorReporter.createLogEntry(this).info {
                ErrorReporter.errorMessage(ex)
            }
            throw ex
        }
    }

    override fun readRangeFromBuffer(range: Range<Int>): List<Byte> {
        val available = receiveBuffer.available()
        // Fills only when fewer bytes are buffered than the range's upper bound, and a single fill
        // may still leave too few.
        if (available < range.upper) {
            fillReceiveBuffer()
        }
        return receiveBuffer.takeRange(range).toList()
    }

    override fun readAvailableData(maxCount: Int): List<Byte> {
        // The socket is not touched when maxCount bytes are already buffered.
        if (receiveBuffer.available() < maxCount) {
            fillReceiveBuffer()
        }
        return receiveBuffer.take(maxCount).toList()
    }

    override fun peekBuffered(maxCount: Int): List<Byte> {
        if (receiveBuffer.available() < maxCount) {
            fillReceiveBuffer()
        }
        return receiveBuffer.peek(maxCount).toList()
    }

    override fun getDeviceInfo(): List<String> = buildList {
        // The raw identifier always comes first; the name and normalized MAC are added only after
        // openTransport has resolved the device.
        add(identifier)
        val found = device
        if (found != null) {
            add(found.getName())
            add(TextUtils.normalizeMac(found.getAddress()))
        }
    }

    companion object {
        // Serial Port Profile service UUID.
        private val SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }
}
