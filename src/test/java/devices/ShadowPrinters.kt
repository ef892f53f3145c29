package devices

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import app.lan.BluetoothConnection
import app.printer.PortRegistry
import com.starmicronics.stario10.InterfaceType
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothSocket
import org.robolectric.shadows.ShadowUsbDeviceConnection
import java.io.Closeable
import java.io.IOException
import java.io.RandomAccessFile
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

/**
 * [printer] as a bonded Bluetooth printer, set up through Robolectric's shadows: the adapter is on and
 * holds the printer (and [others]) as bonded devices; the printer serves the SPP socket that the
 * app's BluetoothConnection opens, through the socket's shadow streams.
 */
class BluetoothPrinter(
    val printer: ReceiptPrinter,
    val address: String = "00:11:62:0A:0B:0C",
    name: String = "mC-Print3-0A0B0C",
    others: Map<String, String> = emptyMap(),
) : Closeable {
    /**
     * The daemon threads read this flag while close() sets it from the test thread, so it is
     * volatile.
     */
    @Volatile private var closed = false

    init {
        // The printer's own entry is added last, so it replaces any entry in others that has the
        // same address. All of these devices are reported as bonded.
        val devices = (others + (address to name)).map { (address, name) ->
            ShadowBluetoothDevice.newInstance(address).also { shadowOf(it).setName(name) }
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).apply { setState(BluetoothAdapter.STATE_ON); setBondedDevices(devices.toSet()) }
        // Every 5 ms this checks the app's registered Bluetooth port. Each socket is served once.
        // The identity check means a reconnect with a new socket gets a new serving thread, while
        // the same socket is never served twice.
        thread(isDaemon = true) {
            var served: BluetoothSocket? = null
            while (!closed) {
                // If there is no port yet, the port is not a BluetoothConnection, or the field is
                // unreadable, this yields null and the loop tries again.
                val socket = runCatching { socketOf(PortRegistry.findPort(InterfaceType.Bluetooth, address)) }.getOrNull()
                if (socket != null && socket !== served) serve(socket.also { served = it })
                Thread.sleep(5)
            }
        }
    }

    /** The socket the app's connection holds (private to it). */
    private fun socketOf(port: Any?) = (port as? BluetoothConnection)?.let {
        // This stays null until the app's connection has created its socket.
        BluetoothConnection::class.java.getDeclaredField("socket").apply { isAccessible = true }.get(it) as BluetoothSocket?
    }

    private fun serve(socket: BluetoothSocket) = thread(isDaemon = true) {
        val shadow = shadowOf(socket)
        val buffer = ByteArray(4096)
        while (!closed) {
            // An IOException is retried, and -1 (stream closed) ends serving. close() takes effect
            // only after a blocked read returns.
            val length = try { shadow.outputStreamSink.read(buffer) } catch (e: IOException) { continue }
            if (length < 0) break
            // copyOf(length) passes only the bytes of this read, not whatever an earlier read left
            // later in the buffer.
            val answer = printer.answer(buffer.copyOf(length))
            // An empty answer writes nothing. A failed write ends this socket's thread.
            if (answer.isNotEmpty() && runCatching { shadow.inputStreamFeeder.write(answer) }.isFailure) break
        }
    }

    override fun close() { closed = true }
}

/** A bonded printer that is off or out of range: every SPP socket's connect fails; counts the sockets made and closed. */
@Implements(BluetoothSocket::class)
class ShadowUnreachableSocket : ShadowBluetoothSocket() {
    /**
     * Counting happens at construction, so sockets that never connect are counted too. Nothing
     * here resets these counters.
     */
    init { made.incrementAndGet() }

    @Implementation
    override fun connect(): Unit = throw IOException("read failed, socket might closed or timeout")

    @Implementation
    override fun close() { closed.incrementAndGet(); super.close() }

    companion object { val made = AtomicInteger(); val closed = AtomicInteger() }
}

private val usbManager get() = RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE) as UsbManager

/** A USB printer as Android lists it: interface 0 with a bulk IN and a bulk OUT endpoint. */
fun usbDevice(serial: String?, vendorId: Int = 1305, product: String = "Star TSP143IV", name: String = "/dev/bus/usb/001/002"): UsbDevice {
    // This is interface class 7 (printer), subclass 1, protocol 2. Endpoint 0x81 has the IN bit
    // 0x80 set, 0x02 is OUT, and type 2 is bulk with 512-byte packets.
    val usbInterface = UsbInterface(0, 0, null, 7, 1, 2).apply { setEndpoints(arrayOf(UsbEndpoint(0x81, 2, 512, 0), UsbEndpoint(0x02, 2, 512, 0))) }
    val configuration = UsbConfiguration(1, null, 0, 0).apply { setInterfaces(arrayOf(usbInterface)) }
    return UsbDevice.Builder(name, vendorId, 1, 0, 0, 0, "STAR", product, "1.0", arrayOf(configuration), serial, false, false, false, false, false)
        .build(object : IUsbSerialReader.Stub() { override fun getSerial(packageName: String?) = serial })
}

/** Attaches [devices] to the USB host through Robolectric's UsbManager shadow, with or without the app's permission. */
fun attachUsbDevices(vararg devices: UsbDevice, granted: Boolean = true) =
    devices.forEach { shadowOf(usbManager).addOrUpdateUsbDevice(it, granted) }

/**
 * Robolectric's UsbDeviceConnection shadow writes every bulk transfer, IN ones too, to its outgoing
 * stream and reports it done, so no answer of a device reaches the app's reads. This one keeps
 * Robolectric's for the rest and gives IN transfers what [printer] answers to the outgoing stream, one
 * answer a transfer; when none comes in time, what it sends unprompted (its automatic status), else -1
 * as a transfer that times out.
 */
@Implements(UsbDeviceConnection::class)
class ShadowUsbPrinterConnection : ShadowUsbDeviceConnection() {
    /**
     * Each queued array answers exactly one IN transfer.
     */
    private val incoming = LinkedBlockingQueue<ByteArray>()
    @Volatile private var released = false

    @Implementation
    override fun claimInterface(usbInterface: UsbInterface, force: Boolean) = super.claimInterface(usbInterface, force).also {
        // With no printer set, only Robolectric's behaviour applies and no thread starts.
        val printer = printer ?: return@also
        val outgoing = outgoingDataStream
        thread(isDaemon = true) {
            val buffer = ByteArray(4096)
            while (!released) {
                val length = try { outgoing.read(buffer) } catch (e: IOException) { continue }
                if (length < 0) break
                // Empty answers are not queued, so they never use up an IN transfer.
                printer.answer(buffer.copyOf(length)).takeIf { it.isNotEmpty() }?.let { incoming.add(it) }
            }
        }
    }

    @Implementation
    override fun releaseInterface(usbInterface: UsbInterface) = super.releaseInterface(usbInterface).also { released = true }

    @Implementation
    override fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, length: Int, timeout: Int): Int {
        // OUT transfers go to Robolectric, which writes them to the outgoing stream that the
        // claimInterface thread reads.
        if (endpoint.direction != UsbConstants.USB_DIR_IN) return super.bulkTransfer(endpoint, buffer, length, timeout)
        // This waits at most timeout ms. After that it asks the printer for unprompted bytes by
        // passing it empty input.
        val answer = incoming.poll(timeout.toLong(), TimeUnit.MILLISECONDS)
            ?: printer?.answer(ByteArray(0))?.takeIf { it.isNotEmpty() } ?: return -1
        // A longer answer is cut to the read's length and the rest is dropped. For example, length
        // 64 with a 100-byte answer copies 64 bytes and loses 36.
        return minOf(length, answer.size).also { answer.copyInto(buffer, 0, 0, it) }
    }

    companion object {
        /** The printer at the other end of the USB host connections opened from now on. */
        @Volatile var printer: ReceiptPrinter? = null
    }
}

/**
 * [printer] as a USB accessory (Android Open Accessory), set up through Robolectric's shadows: attached,
 * with or without the app's permission. Robolectric opens an accessory as one temp file that the app
 * reads and writes at one offset, so the printer reads what the app wrote there and appends its answer
 * once the app's writes have paused for [QUIET] ms: the app's next read begins there.
 */
class AccessoryPrinter(
    val printer: ReceiptPrinter,
    serial: String = "UsSrN=2580012345",
    model: String = "Star TSP143IV",
    granted: Boolean = true,
) : Closeable {
    @Volatile private var closed = false
    val accessory = UsbAccessory("Star Micronics", model, null, "1.0", null, serial)

    init {
        shadowOf(usbManager).setAttachedUsbAccessory(accessory)
        if (granted) shadowOf(usbManager).grantPermission(accessory)
        // the file ShadowUsbManager.openAccessory opens
        val file = RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").toFile().resolve("usb-accessory-file")
        // Deleting a file left by an earlier run makes offset 0 the start of this run's traffic.
        file.delete()
        val line = RandomAccessFile(file, "rw")
        thread(isDaemon = true) {
            var cursor = 0L
            var length = 0L
            var changed = System.currentTimeMillis()
            while (!closed) {
                Thread.sleep(10)
                // Any growth restarts the quiet timer.
                if (line.length() != length) { length = line.length(); changed = System.currentTimeMillis() }
                // Nothing is answered until there are unread bytes and no write for QUIET ms. For
                // example, 10 bytes written at t=0 are answered no sooner than about 200 ms later.
                if (length == cursor || System.currentTimeMillis() - changed < QUIET) continue
                val input = ByteArray((length - cursor).toInt()).also { line.seek(cursor); line.readFully(it) }
                val answer = printer.answer(input)
                line.seek(length)
                line.write(answer)
                // The cursor moves past the answer so the printer never reads its own answer as
                // input. For example, length 10 with a 4-byte answer gives cursor 14.
                cursor = length + answer.size
                length = cursor
            }
            // The file is closed by this thread after close(), not by close() itself.
            line.close()
        }
    }

    override fun close() { closed = true }

    private companion object { const val QUIET = 200 }
}
