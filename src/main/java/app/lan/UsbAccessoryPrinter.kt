/*
 * Carries printer traffic over Android USB accessory mode, where the phone acts as the USB device
 * and the printer is the host. openTransport gets the accessory permission and opens the
 * accessory's file descriptor, retrying briefly. It wraps the descriptor in input and output
 * streams and starts a background coroutine that keeps copying incoming bytes into a shared
 * SlidingBuffer. All read methods only take from that buffer, and writes go straight to the output
 * stream. closeTransport stops the loop, closes the streams and empties the buffer, so each open
 * starts from an empty buffer with a fresh ReceiveControl.
 */
package app.lan

import android.content.Context
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.ParcelFileDescriptor
import android.util.Range
import app.log.ErrorReporter
import app.printer.CommunicationException
import app.printer.ErrorCode
import app.printer.PrintException
import app.printer.PrinterException
import app.printer.commands.CodePageCommands
import app.printing2.ReceiveControl
import app.printing2.SlidingBuffer
import app.printing2.UsbPermissionRequester
import com.starmicronics.stario10.InterfaceType
import device.search.UsbDeviceSearcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream

class UsbAccessoryPrinter(
    identifier: String,
    private val context: Context
) : BaseConnection(identifier) {
    /**
     * Callers may set this to skip the lookup in openTransport; a failed open resets it to null.
     */
    var accessory: UsbAccessory? = null
    /**
     * The descriptor and both streams are assigned together on a successful open and cleared
     * together on close.
     */
    private var descriptor: ParcelFileDescriptor? = null
    private var inputStream: FileInputStream? = null
    private var outputStream: FileOutputStream? = null
    /**
     * Filled by the background read loop and drained by the read methods on the caller's thread.
     */
    private val buffer = SlidingBuffer<Byte>()
    private var reader = ReceiveControl()

    override fun getInterfaceType(): InterfaceType {
        return InterfaceType.Usb
    }

    /**
     * Never touches the stream; it returns only bytes the read loop has already stored.
     */
    override fun readAvailableData(count: Int): List<Byte> {
        return buffer.take(count).toList()
    }

    override fun readRangeFromBuffer(range: Range<Int>): List<Byte> {
        return buffer.takeRange(range).toList()
    }

    override fun peekBuffered(count: Int): List<Byte> {
        return buffer.peek(count).toList()
    }

    override fun ensureAdapter() {
        checkUsbService()
    }

    /**
     * timeoutMs is not used here. When no stream is open, nothing is written. Any exception from
     * the write is logged and rethrown as PrintException.
     */
    override fun writeData(data: List<Byte>, timeoutMs: Int) {
        try {
            val bytes = data.toByteArray()
            outputStream?.write(bytes, 0, bytes.size)
        } catch (e: Exception) {
            PrintException("Write failed.")
                .also { exception ->
                    ErrorReporter.createLogEntry(this).info {
                        ErrorReporter.errorMessage(exception)
                    }
                }
                .let { throw it }
        }
    }

    override fun openTransport(timeoutMs: Int) {
        // Uses the preset accessory if there is one, otherwise searches by identifier, which
        // throws when no match exists.
        val target = accessory ?: findAccessory(identifier)

        try {
            val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager

            if (!UsbPermissionRequester(context).awaitAccessoryPermission(target)) {
                throw PrinterException("USB unavailable.", ErrorCode.UsbUnavailable)
            }

            var fd: ParcelFileDescriptor?
            var retry = 0

            do {
                fd = usbManager.openAccessory(target)

                // With retryLimit 1, the first null result sleeps 500 ms and retries once, and the
                // second attempt breaks whatever it returns, giving two calls in total. With
                // retryLimit 0 there is a single call.
                if (fd != null || retry >= retryLimit) {
                    break
                }

                Thread.sleep(500)
                retry++
            } while (true)

            // Reached with null only when every attempt failed to open.
            val fileDescriptor: FileDescriptor = fd?.fileDescriptor ?: throw PrintException("Open failed.")
            val input = FileInputStream(fileDescriptor)
            val output = FileOutputStream(fileDescriptor)

            descriptor = fd
            inputStream = input
            outputStream = output

            // A new control is needed because closeTransport stopped the previous one, and the
            // loop exits as soon as its control reports stopped.
            reader = ReceiveControl()
            startReadLoop(input, reader)
        } catch (e: Exception) {
            // Forces the next open to search for the accessory again instead of reusing this one.
            accessory = null

            ErrorReporter.createLogEntry(this).info {
                ErrorReporter.errorMessage(e)
            }

            throw e
        }
    }

    override fun closeTransport() {
        // Tells the read loop to exit at its next check, before the streams it reads are closed.
        reader.stop()

        // On API level P and below, a code page reset is sent before closing; any failure is
        // ignored because the connection is going away anyway.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            try {
                writeData(CodePageCommands.resetCodePage(), 0)
            } catch (e: Exception) {
            }
        }

        inputStream?.close()
        outputStream?.close()
        descriptor?.close()

        descriptor = null
        inputStream = null
        outputStream = null

        // Drops unread bytes so they cannot be returned after a later reopen.
        buffer.clear()
    }

    /**
     * The list always starts with the identifier, then adds model and serial only when an
     * accessory is known and the value is non-null.
     */
    override fun getDeviceInfo(): List<String> {
        return mutableListOf<String>().apply {
            add(identifier)
            accessory?.model?.let { add(it) }
            accessory?.serial?.let { add(it) }
        }
    }

    private fun findAccessory(identifier: String): UsbAccessory {
        return UsbDeviceSearcher.findAccessory(identifier, context)
            ?: CommunicationException("Device not found.")
                .also { exception ->
                    ErrorReporter.createLogEntry(this).info {
                        ErrorReporter.errorMessage(exception)
                    }
                }
                .let { throw it }
    }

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

    /**
     * The loop runs on the IO dispatcher in its own scope, reading up to 1024 bytes per pass and
     * pausing 10 ms between passes. Read exceptions are ignored, so the loop ends only when the
     * control is stopped.
     */
    private fun startReadLoop(stream: FileInputStream, control: ReceiveControl) {
        CoroutineScope(Dispatchers.Default + SupervisorJob()).launch {
            withContext(Dispatchers.IO) {
                while (!control.isStopped()) {
                    try {
                        val rawBuffer = ByteArray(1024)

                        val count = stream.read(rawBuffer, 0, 1024)

                        // A zero-byte read adds nothing; a negative count is skipped.
                        if (count >= 0) {
                            receiveBytes(rawBuffer.slice(0 until count).toByteArray())
                        }
                    } catch (e: Exception) {
                    }

                    delay(10)
                }
            }
        }
    }

    /**
     * Each chunk is appended to the shared buffer and logged as received data.
     */
    private fun receiveBytes(data: ByteArray) {
        buffer.addAll(data.toList())

        ErrorReporter.createLogEntry(this).info {
            ErrorReporter.receivedMessage(data.toList())
        }
    }

    companion object {
        // Number of extra attempts to open the accessory
        private val retryLimit =
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                1
            } else {
                0
            }
    }
}
