package devices

import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

/**
 * Stands in for a Star LAN printer (a device): answers the discovery probe on UDP 22222 with its record
 * (the layout parser.StreamRecordParser reads), takes print data on TCP 9100, where it also carries out
 * the status and counter commands the drivers send, and answers status requests on TCP 9101. In Star
 * emulation its answers are Star status frames, in ESC/POS emulation four-byte frames and bare records.
 * Every answer is computed from its state; it keeps all it received on 9100.
 *
 * @param name the hardware name it reports, e.g. "TSP143IV (STR-001)"
 * @param ip the address it reports and listens on; [mac] its MAC address, 12 hex digits
 */
class LanPrinter(
    private val name: String,
    private val escPos: Boolean,
    private val ip: String = "127.0.0.1",
    val mac: String = "0011620A0B0C",
) : Closeable {
    @Volatile var coverOpen = false
    @Volatile var paperEmpty = false

    /** The flag its answer to ESC RS 'B' '1' reports; a session's listener hears it as onStarted/onFinished. */
    @Volatile var started = false

    private val found = ByteArrayOutputStream()
    private val received = ByteArrayOutputStream()
    private var etbCount = 0
    private var position = 0
    private val sockets = mutableListOf<Closeable>()

    /** Bytes reported once, in the answer to ESC GS 'B' '2'; a session's listener hears them through onFound. */
    fun found(data: ByteArray) = synchronized(this) { found.write(data) }

    fun received(): ByteArray = synchronized(this) { received.toByteArray() }

    /** With [listening] false its TCP ports refuse connections, as while another host holds them. */
    fun start(listening: Boolean = true): LanPrinter {
        val udp = DatagramSocket(null).apply { reuseAddress = true; bind(InetSocketAddress(22222)) }
        sockets.add(udp)
        thread(isDaemon = true) {
            val buffer = ByteArray(1024)
            while (true) {
                val probe = DatagramPacket(buffer, buffer.size)
                runCatching { udp.receive(probe) }.onFailure { return@thread }
                val text = String(buffer, 0, probe.length, Charsets.ISO_8859_1)
                if (probe.length < 24 || !text.startsWith("STR_BCAST")) continue
                val reply = record(text.substring(16, 24).trimEnd('\u0000').replace("RQ", "RS"))
                runCatching { udp.send(DatagramPacket(reply, reply.size, probe.socketAddress)) }
            }
        }
        if (listening) {
            listen(9100) { input, output -> interpret(input, output) }
            listen(9101) { input, output -> if (input.any { it != 0.toByte() }) output.write(status()) }
        }
        return this
    }

    override fun close() = synchronized(sockets) { sockets.forEach { runCatching { it.close() } } }

    private fun listen(port: Int, serve: (ByteArray, ByteArrayOutputStream) -> Unit) {
        val server = ServerSocket().apply { reuseAddress = true; bind(InetSocketAddress(ip, port)) }
        sockets.add(server)
        thread(isDaemon = true) {
            while (true) {
                val socket: Socket = runCatching { server.accept() }.getOrNull() ?: return@thread
                synchronized(sockets) { sockets.add(socket) }
                thread(isDaemon = true) {
                    val buffer = ByteArray(4096)
                    while (true) {
                        val length = runCatching { socket.getInputStream().read(buffer) }.getOrDefault(-1)
                        if (length < 0) break
                        val answer = ByteArrayOutputStream()
                        synchronized(this) { serve(buffer.copyOf(length), answer) }
                        if (runCatching { socket.getOutputStream().write(answer.toByteArray()) }.isFailure) break
                    }
                    socket.close()
                }
            }
        }
    }

    private var pending = ByteArray(0)

    /** Keeps the print data and carries out the commands in it; a command split between reads waits for its rest. */
    private fun interpret(input: ByteArray, output: ByteArrayOutputStream) {
        received.write(input)
        val data = pending + input
        var i = 0
        while (i < data.size) {
            val size = when {
                data[i] == ETB -> { etbCount++; 1 }
                data[i] != ESC -> 1
                i + 2 >= data.size -> break
                data[i + 1] == ACK && data[i + 2] == SOH -> { output.write(status()); 3 }
                data[i + 1] == RS || data[i + 1] == GS -> {
                    val length = if (data[i + 2] == ETX) 6 else 4
                    if (i + length > data.size) break
                    command(data[i + 1], data[i + 2], data[i + 3], output)
                    length
                }
                else -> 1
            }
            i += size
        }
        pending = data.copyOfRange(i, data.size)
    }

    private fun command(group: Byte, code: Byte, value: Byte, output: ByteArrayOutputStream) {
        when {
            group == RS && code == 'E'.code.toByte() -> etbCount = value.toInt()
            group == GS && code == ETX && value == 2.toByte() -> position = 0
            group == GS && code == ETX && value == 1.toByte() -> position++
            group == GS && code == ETX && value == 0.toByte() ->
                output.write(byteArrayOf(ESC, GS, ETX, 0, 0, 0, position.toByte(), 0))
            group == RS && code == 'B'.code.toByte() ->
                answer(byteArrayOf(ESC, RS, 'B'.code.toByte(), '1'.code.toByte(), if (started) 2 else 0), output)
            group == GS && code == 'B'.code.toByte() -> {
                val data = found.toByteArray().also { found.reset() }
                answer(byteArrayOf(ESC, GS, 'B'.code.toByte(), '2'.code.toByte(), data.size.toByte(), (data.size shr 8).toByte()) + data, output)
            }
        }
    }

    /** A field answer: bare in ESC/POS, in Star the field list of an extended status frame. */
    private fun answer(field: ByteArray, output: ByteArrayOutputStream) {
        if (escPos) return output.write(field)
        val block = byteArrayOf(0, ':'.code.toByte(), 'B'.code.toByte(), (field.size shr 8).toByte(), field.size.toByte()) + field
        output.write(status(extended = true) + byteArrayOf((block.size shr 8).toByte(), block.size.toByte()) + block)
    }

    /** The status frame of its emulation; an open cover or empty paper is an error. */
    private fun status(extended: Boolean = false): ByteArray {
        val error = if (coverOpen || paperEmpty) 0x08 else 0
        val cover = if (coverOpen) 0x20 else 0
        if (escPos) return byteArrayOf((0x10 or cover or error).toByte(), 0, if (paperEmpty) 0x0C else 0, 0)
        // 9 bytes: the length sits in bits 1-3 and 5-6 of the first byte, the ETB counter likewise in the 8th
        val etb = etbCount and 0x1F
        return byteArrayOf(
            0x23, if (extended) 0x80.toByte() else 0, (cover or error).toByte(), 0, 0,
            if (paperEmpty) 0x08 else 0, 0, ((etb and 7) shl 1 or (etb and 0x18 shl 2)).toByte(), 0,
        )
    }

    /** The discovery record: marker, answer version, total length, then the header, network, names and details sections. */
    private fun record(version: String): ByteArray {
        fun text(value: String, size: Int) = value.toByteArray(Charsets.US_ASCII).copyOf(size)
        fun section(vararg fields: ByteArray) = fields.fold(ByteArray(0)) { a, b -> a + b }.let {
            byteArrayOf(((it.size + 2) shr 8).toByte(), (it.size + 2).toByte()) + it
        }
        val macBytes = mac.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        val header = section(text(name.substringBefore(' '), 16), ByteArray(26), macBytes)
        val network = section(ByteArray(2), InetAddress.getByName(ip).address)
        val names = section()
        val details = section(text(name, 64))
        val start = 34
        val offsets = listOf(start, start + header.size, start + header.size + network.size,
            start + header.size + network.size + names.size)
        val body = text("STR_BCAST", 16) + text(version, 8) + ByteArray(2) +
            offsets.map { byteArrayOf((it shr 8).toByte(), it.toByte()) }.reduce { a, b -> a + b } +
            header + network + names + details
        // the searcher reads records of 302 bytes or more
        val record = body.copyOf(maxOf(body.size, 302))
        record[24] = (record.size shr 8).toByte()
        record[25] = record.size.toByte()
        return record
    }

    private companion object {
        const val SOH: Byte = 0x01
        const val ETX: Byte = 0x03
        const val ACK: Byte = 0x06
        const val ETB: Byte = 0x17
        const val ESC: Byte = 0x1B
        const val GS: Byte = 0x1D
        const val RS: Byte = 0x1E
    }
}
