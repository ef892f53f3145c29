/*
 * Drives a printer over USB host mode using bulk transfers on the endpoints of the device's first
 * interface. openTransport finds the device, checks permission and both endpoints, opens it and
 * claims interface 0. Reads are pulled on demand: each read method first calls fillBuffer, which
 * does short bulk-in transfers into a SlidingBuffer before taking bytes. Writes go out in 16 KB
 * chunks under one overall deadline. device and connection are non-null only between a successful
 * open and close, and read and write throw IllegalStateException outside that window.
 */
package app.lan

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbManager
import android.util.Range
import app.log.ErrorReporter
import app.printer.CommunicationException
import app.printer.ErrorCode
import app.printer.PrintException
import app.printer.PrinterException
import app.printing2.SlidingBuffer
import app.printing2.Stopwatch
import app.printing2.UsbPermissionRequester
import app.usb.util.findInEndpoint
import app.usb.util.findOutEndpoint
import app.usb.util.getValidSerialNumber
import com.starmicronics.stario10.InterfaceType
import device.search.UsbDeviceScanner

class UsbDevicePrinter(
    identifier: String,
    private val context: Context
) : BaseConnection(identifier) {
    var device: UsbDevice? = null
        /**
         * Only openTransport and closeTransport change this, so it is non-null only while a
         * connection is open.
         */
        private set
    private var connection: UsbDeviceConnection? = null
    private val buffer = SlidingBuffer<Byte>()

    override fun getInterfaceType(): InterfaceType {
        return InterfaceType.Usb
    }

    override fun readAvailableData(count: Int): List<Byte> {
        fillBuffer(count)

        return buffer.take(count).toList()
    }

    override fun readRangeFromBuffer(range: Range<Int>): List<Byte> {
        // Fills up to the range's upper bound so the requested slice is likely buffered.
        fillBuffer(range.upper)

        return buffer.takeRange(range).toList()
    }

    override fun peekBuffered(count: Int): List<Byte> {
        fillBuffer(count)

        return buffer.peek(count).toList()
    }

    override fun ensureAdapter() {
        checkUsbService()
    }

    override fun writeData(data: List<Byte>, timeoutMs: Int) {
        val watch = Stopwatch()
        watch.start()

        val dev = device ?: throw IllegalStateException()
        val deviceConnection = connection ?: throw IllegalStateException()

        var total = 0
        // Each pass sends at most 16384 bytes, starting after the last byte the device accepted.
        // For example, 40000 bytes that are fully accepted go out as 16384, 16384 and 7232.
        while (total < data.size) {
            val remain = data.size - total
            val chunk = if (16384 < remain) {
                16384
            } else {
                remain
            }

            // timeoutMs is the overall write deadline, and each chunk gets what remains, never less
            // than 100 ms; with timeoutMs 1000 and 950 ms elapsed the chunk still gets 100 ms.
            var timeout = timeoutMs - watch.elapsed().toInt()
            if (timeout < 100) {
                timeout = 100
            }

            val result = deviceConnection.bulkTransfer(
                dev.findOutEndpoint(),
                data.subList(total, total + chunk).toByteArray(),
                chunk,
                timeout
            )

            // A negative result means the transfer failed; it is logged and raised as
            // PrintException.
            if (result < 0) {
                PrintException("Write failed.")
                    .also { exception ->
                        ErrorReporter.createLogEntry(this).info {
                            ErrorReporter.errorMessage(exception)
                        }
                    }
                    .let { throw it }
            }

            // Logs only the bytes the device reported as transferred.
            ErrorReporter.createLogEntry(this).info {
                ErrorReporter.writeMessage(data.subList(total, total + result))
            }

            total += result
        }
    }

    override fun openTransport(timeoutMs: Int) {
        val target = device
            ?: try {
                findDevice(identifier)
            } catch (e: SecurityException) {
                throw PrinterException("USB unavailable.", ErrorCode.UsbUnavailable)
            }

        try {
            val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager

            if (!UsbPermissionRequester(context).awaitDevicePermission(target)) {
                throw PrinterException("USB unavailable.", ErrorCode.UsbUnavailable)
            }

            // Both a bulk-in and a bulk-out endpoint must exist before the device is opened, since
            // reads and writes each need one.
            if (target.findInEndpoint() == null) {
                throw PrintException("Open failed.")
            }

            if (target.findOutEndpoint() == null) {
                throw PrintException("Open failed.")
            }

            val deviceConnection = usbManager.openDevice(target) ?: throw PrintException("Open failed.")

            // Passing true lets Android detach a kernel driver that holds the interface.
            if (!deviceConnection.claimInterface(target.getInterface(0), true)) {
                throw PrintException("Open failed.")
            }

            // Both fields are set only after every check passes, so readers never see a
            // half-opened state.
            connection = deviceConnection
            device = target
        } catch (e: Exception) {
            // Clears the device so the next open scans for it again.
            device = null

            ErrorReporter.createLogEntry(this).info {
                ErrorReporter.errorMessage(e)
            }

            throw e
        }
    }

    override fun closeTransport() {
        // The interface is released before the connection closes; when no device is known, neither
        // step runs.
        device?.also {
            connection?.releaseInterface(it.getInterface(0))
            connection?.close()
        }

        device = null
        connection = null
        buffer.clear()
    }

    override fun getDeviceInfo(): List<String> {
        return mutableListOf<String>().apply {
            val deviceName = device?.deviceName
            var serialNumber: String? = null

            device?.also {
                serialNumber = it.getValidSerialNumber()
            }

            add(identifier)

            // The serial number is added only when a device name exists, so the list has one, two
            // or three entries.
            if (deviceName != null) {
                add(deviceName)

                if (serialNumber != null) {
                    add(serialNumber)
                }
            }
        }
    }

    private fun findDevice(identifier: String): UsbDevice {
        return UsbDeviceScanner.findDevice(identifier, context)
            ?: CommunicationException("Device not found. Connect the USB cable or turn on the device (if the StarPrinter instance has been opened, call the closeAsync method first), and try again.")
                .also { exception ->
                    ErrorReporter.createLogEntry(this).info {
                        ErrorReporter.errorMessage(exception)
                    }
                }
                .let { throw it }
    }

    /**
     * Only reads when the buffer holds fewer than count bytes. The request size is clamped between
     * 64 and 10240: with 10 available and count 20 it asks for 64, and with 0 available and count
     * 20000 it asks for 10240.
     */
    private fun fillBuffer(count: Int) {
        if (buffer.available() < count) {
            var remain = count - buffer.available()

            if (remain < 64) {
                remain = 64
            } else if (10 * 1024 < remain) {
                remain = 10 * 1024
            }

            val data = ByteArray(remain)
            val dev = device ?: throw IllegalStateException()
            val deviceConnection = connection ?: throw IllegalStateException()
            var retry = 0

            // At most two 100 ms bulk reads are made, stopping at the first that returns data. If
            // neither does, the buffer stays short and the caller gets whatever it holds.
            do {
                retry++

                val result = deviceConnection.bulkTransfer(
                    dev.findInEndpoint(),
                    data,
                    remain,
                    100
                )

                if (result > 0) {
                    buffer.addAll(data.slice(0 until result))

                    ErrorReporter.createLogEntry(this).info {
                        ErrorReporter.receivedMessage(data.slice(0 until result))
                    }

                    break
                }
            } while (retry < 2)
        }
    }

    /**
     * Throws a logged PrinterException when the system has no USB service.
     */
    private fun checkUsbService() {
        if (context.getSystemService(Context.USB_SERVICE) == null) {
            PrinterException("USB unavailable.", ErrorCode.UsbUnavailable)
                .also { exception ->
                    ErrorReporter.createLogEntry(this).info {
                        ErrorReporter.errorMessage(exception)
                    }
                }
                .let { throw it }
        }
    }
}
