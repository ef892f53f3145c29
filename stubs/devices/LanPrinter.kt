// Stand-in for a LAN receipt printer (a device, not rebuilt): it answers discovery, takes print data
// and answers status requests over the network.
package devices

import app.printer.Emulation
import java.io.Closeable
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

/**
 * Stands in for a Star LAN printer (a device): the printer of ReceiptPrinter on the LAN. Answers the
 * discovery probe on UDP 22222 with its record (the layout parser.StreamRecordParser reads), takes print
 * data on TCP 9100, where the printer also carries out the status and counter commands the drivers send,
 * and answers status requests on TCP 9101. It keeps all it received on 9100.
 *
 * @param name the hardware name it reports, e.g. "TSP143IV (STR-001)"
 * @param ip the address it reports and listens on; [mac] its MAC address, 12 hex digits
 */
class LanPrinter(
    private val name: String,
    escPos: Boolean,
    private val ip: String = "127.0.0.1",
    val mac: String = "0011620A0B0C",
) : ReceiptPrinter(if (escPos) Emulation.EscPos else Emulation.StarPRNT), Closeable {
    private val sockets = mutableListOf<Closeable>()

    /** How many connections to each of its TCP ports are open. */
    val connections = ConcurrentHashMap<Int, Int>()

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
            listen(9100) { answer(it) }
            listen(9101) { input -> if (input.any { it != 0.toByte() }) status() else ByteArray(0) }
        }
        return this
    }

    override fun close() = synchronized(sockets) { sockets.forEach { runCatching { it.close() } } }

    private fun listen(port: Int, serve: (ByteArray) -> ByteArray) {
        val server = ServerSocket().apply { reuseAddress = true; bind(InetSocketAddress(ip, port)) }
        sockets.add(server)
        thread(isDaemon = true) {
            while (true) {
                val socket: Socket = runCatching { server.accept() }.getOrNull() ?: return@thread
                synchronized(sockets) { sockets.add(socket) }
                connections.merge(port, 1, Int::plus)
                thread(isDaemon = true) {
                    val buffer = ByteArray(4096)
                    while (true) {
                        val length = runCatching { socket.getInputStream().read(buffer) }.getOrDefault(-1)
                        if (length < 0) break
                        val answer = synchronized(this) { serve(buffer.copyOf(length)) }
                        if (runCatching { socket.getOutputStream().write(answer) }.isFailure) break
                    }
                    socket.close()
                    connections.merge(port, -1, Int::plus)
                }
            }
        }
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
}
