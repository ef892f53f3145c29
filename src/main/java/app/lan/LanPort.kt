package app.lan

import app.log.ErrorReporter
import app.printer.info.ConnectionInfo
import app.printer.ConnectionException
import app.printer.ErrorCode
import app.printer.PrintException
import app.printer.PrinterException
import app.printer.SdkException
import app.printer.TimeoutException
import app.printing2.NetworkUtils
import app.printing2.ReceiveControl
import app.printing2.SlidingBuffer
import app.printing2.Stopwatch
import app.printing2.Validators
import android.system.ErrnoException
import android.system.OsConstants
import android.util.Range
import com.starmicronics.stario10.InterfaceType
import device.search.LanDeviceSearcher
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Represents a connection port to a printer using LAN.
 * Handles actions to be executed while connecting.
 * @param identifier IP or MAC address of the LAN interface.
 * @param port The port for the TCP connection. Default is 9100.
 */
class LanPort(identifier: String, private val port: Int = 9100): BaseConnection(identifier) {
    /**
     * Specifies information about the connection.
     */
    private var connectionInfo: ConnectionInfo? = null

    /**
     * Represents a socket connection to the device.
     */
    private var socket: Socket? = null

    /**
     * A buffer for storing incoming data asynchronously.
     */
    private val buffer = SlidingBuffer<Byte>()

    /**
     * The control for managing the receive task.
     */
    private var receiver = ReceiveControl()

    /**
     * Sets the address for the LAN connection.
     * @param address The address to be set.
     */
    fun setAddress(address: ConnectionInfo?) {
        connectionInfo = address
    }

    /**
     * Gets the address for the LAN connection, or null if unspecified.
     * @return The address or null if unspecified.
     */
    fun getAddress(): ConnectionInfo? {
        return connectionInfo
    }

    /**
     * Retrieves the interface type supported by this class.
     * @return The interface type supported by this class.
     */
    override fun getInterfaceType(): InterfaceType {
        return InterfaceType.Lan
    }

    /**
     * Reads buffered data within a specified range.
     * @param range The range of data to be read.
     * @return A list of bytes representing the buffered data within the specified range.
     */
    override fun readRangeFromBuffer(range: Range<Int>): List<Byte> {
        return buffer.takeRange(range).toList()
    }

    /**
     * Checks if the LAN connection adapter is up.
     */
    override fun ensureAdapter() {
        checkNetwork()
    }

    /**
     * Creates the connection information for the printer.
     * @param identifier The printer identifier.
     * @param timeout The timeout value, in milliseconds.
     * @return A connection information object.
     * @throws SdkException The identifier is invalid or the connection information could not be created.
     */
    private fun createConnection(identifier: String, timeout: Int): ConnectionInfo
    {
        // The reserved default-device identifier bypasses the IPv4 and MAC checks and goes
        // straight to the lookup helper.
        if (!isDefaultDevice(identifier) &&
            !Validators.isIpv4(identifier) &&
            !Validators.isMacAddress(identifier)) {
            val e = ConnectionException("Invalid identifier.")
            ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(e) }
            throw e;
        }

        return LanDeviceSearcher.findDevice(identifier, timeout);
    }

    /**
     * Starts the receiving task for the provided socket and receiver.
     * The task runs asynchronously and continuously reads data from the socket's InputStream.
     * The read data is stored in an internal buffer for further processing.
     *
     * @param socket The socket from which data will be received.
     * @param receiver The receiver task control.
     */
    private fun startReceiving(socket:Socket, receiver:ReceiveControl)
    {
        val job = SupervisorJob()
        val scope = CoroutineScope(Dispatchers.Main + job)
        // The 10 ms read timeout keeps each blocking read short, so the loop rechecks
        // receiver.isStopped() about every 20 ms and can exit after closeTransport stops it.
        socket.soTimeout = 10

        scope.launch {
            withContext(Dispatchers.IO)
            {
                while(!receiver.isStopped()) {
                    try {
                        val bytes = ByteArray(1024)
                        // A read that times out throws and is swallowed below; -1 at end of stream
                        // is skipped by the length check, so only real data reaches the buffer.
                        val length = socket.getInputStream().read(bytes, 0, 1024)
                        if (length >= 0) {
                            onBytesReceived(bytes.slice(0 until length).toByteArray())
                        }
                    }
                    catch (e: Exception) {
                    }

                    // Pauses between reads so that a closed or idle socket, which fails at once,
                    // does not spin the IO thread.
                    delay(10)
                }
            }
        }
    }

    /**
     * Opens the connection.
     * @param timeout The timeout value (msec.).
     * @throws SdkException Throws an exception if the connection could not be established.
     */
    override fun openTransport(timeout: Int) {
        // start timer
        val sw = Stopwatch()
        sw.start()

        // create connection if not already present
        val connectionInfo =
            connectionInfo ?:
            createConnection(identifier, timeout - sw.elapsed().toInt()).also { connectionInfo = it }

        // open connection
        try {
            val endpoint = InetSocketAddress(connectionInfo.getHost(), port)
            Socket().apply {
                connect(endpoint, timeout - sw.elapsed().toInt())
                socket = this
                // Each loop gets a receiver of its own: closeTransport left the earlier one
                // stopped, which its loop may not have seen yet.
                receiver = ReceiveControl()
                startReceiving(this, receiver)
            }
        }
        catch (e: Exception) {
            // A refused connection (ECONNREFUSED) is reported as the device being in use by
            // another host; every other failure becomes a general open failure.
            val exception =
                if (e.cause is ErrnoException &&
                    (e.cause as ErrnoException).errno == OsConstants.ECONNREFUSED) {
                    TimeoutException("The device is in use by another host.")
                }
                else {
                    PrintException("Open failed.")
                }
            ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(exception) }
            throw exception
        }
    }

    /**
     * Closes the printer connection.
     */
    override fun closeTransport() {
        try {
            // flush the output stream
            socket?.also { it.getOutputStream().flush() }

            try {
                // shutdown the output stream
                socket?.shutdownOutput()
            }
            catch (_: Exception) {
            }

            // drain the input stream
            while (readAvailableData(1024).isNotEmpty()) {
                Thread.sleep(10)
            }
            socket?.shutdownInput()
        }
        catch (_: Exception) {
        }

        // stop and release the receiver
        receiver.stop()

        // Each close sits in its own try so one failure cannot stop the socket from being closed
        // and cleared.
        try {
            socket?.also {
                it.getInputStream().close()
            }
        }
        catch (_: Exception) {
        }

        try {
            socket?.also {
                it.getOutputStream().close()
            }
        }
        catch (_: Exception) {
        }

        // close the socket
        try {
            socket?.also {
                it.close()
            }
        }
        catch (_: Exception) {
        }
        // Cleared even if close failed, so writeData afterwards throws IllegalStateException
        // instead of using a dead socket.
        socket = null

        // clear the buffer
        buffer.clear()
    }

    /**
     * Writes the data, specifying a send timeout (msec.).
     * @param data A byte list of data that to be written onto the port.
     * @param timeout The timeout value (msec.).
     */
    override fun writeData(data: List<Byte>, timeout: Int) {
        // start timer
        val sw = Stopwatch().apply {
            start()
        }

        socket?.also {
            try {
                // write data in chunks
                val chunkSize = 1024
                var cursor = 0
                val bytes = data.toByteArray()
                // Writes up to 1024 bytes per step; for 2500 bytes that is 1024, 1024, then 452.
                while (cursor < data.size) {
                    val size =
                        if ((data.size - cursor) < chunkSize) data.size - cursor
                        else chunkSize
                    it.getOutputStream().write(bytes, cursor, size)
                    ErrorReporter.createLogEntry(this).info { ErrorReporter.writeMessage(data.slice(cursor .. cursor + size - 1)) }
                    cursor += size

                    // The timeout is checked only after a chunk finishes, so a write blocked
                    // inside one chunk is not cut short, and the whole write can overrun by up to
                    // one chunk's time.
                    if (sw.elapsed().toInt() > timeout) {
                         // Any exception here, this one included, is turned into a "Write failed."
                         // PrintException by the catch below.
                         throw SdkException("")
                    }
                }
            } catch (e: Exception) {
                val exception = PrintException("Write failed.")
                ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(exception) }
                throw exception
            }
            return
        }
        // Reached only when no socket is open, meaning openTransport has not succeeded or
        // closeTransport has already run.
        throw IllegalStateException()
    }

    /**
     * Reads the specified number of bytes from the input stream.
     * If there are not enough bytes in the buffer, the specified number
     * will be returned, or as many as are available at the time.
     * This method is non-blocking and returns immediately.
     * @param length The number of bytes to read from the input stream.
     * @return A list of bytes containing the read data.
     */
    override fun readAvailableData(length: Int): List<Byte> {
        return buffer.take(length).toList()
    }

    /**
     * Peeks at the buffered data within a specified length.
     * @param length The length to be peeked.
     * @return A list of bytes representing the buffered data within the specified length.
     */
    override fun peekBuffered(length: Int): List<Byte> {
        return buffer.peek(length).toList()
    }

    /**
     * Retrieves information about the device.
     * @return A list containing the identifier, followed by the host and the name when both are known.
     */
    override fun getDeviceInfo(): List<String> {
        val info = mutableListOf<String>().apply {
            add(identifier)
        }
        val address = connectionInfo?.getHost()
        val deviceName = connectionInfo?.name
        // Host and name are added only as a pair; if either is missing, the list holds just the
        // identifier.
        address?.also { host ->
            deviceName?.also { name ->
                info.add(host)
                info.add(name)
            }
        }
        return info
    }

    /**
     * Handles incoming data from the device.
     * @param bytes The raw reception data.
     */
    private fun onBytesReceived(bytes: ByteArray)
    {
        // Runs on the IO dispatcher from the receive loop, while reads and peeks come from the
        // callers' threads.
        buffer.addAll(bytes.toList())

        // log the received data
        ErrorReporter.createLogEntry(this).info { ErrorReporter.receivedMessage(bytes.toList()) }
    }

    /**
     * Checks the network connection.
     */
    private fun checkNetwork()
    {
        if (!NetworkUtils.hasSiteLocalAddress())
        {
            val e = PrinterException("Network unavailable.", ErrorCode.NetworkUnavailable)
            ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(e) }
            throw e
        }
    }
}
