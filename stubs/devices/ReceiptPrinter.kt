// Stand-in for a receipt printer (a device, not rebuilt): it keeps what it is sent and answers the
// status and counter commands in it.
package devices

import app.printer.Emulation
import java.io.ByteArrayOutputStream

/**
 * Stands in for a Star receipt printer itself (a device), whatever line reaches it: keeps the data it
 * is sent and carries out the status and counter commands in it, answering from its state (cover,
 * paper, counters, event flag and data). In Star emulation its answers are Star status frames; in
 * ESC/POS emulation status bytes, four-byte frames and bare records; in ESC/POS mobile emulation also
 * the paper status byte and the print mode answer. LanPrinter puts it on the LAN; the Bluetooth and
 * USB tests put it behind Robolectric's shadows.
 */
open class ReceiptPrinter(val emulation: Emulation) {
    @Volatile var coverOpen = false
    @Volatile var paperEmpty = false

    /** The flag its answer to ESC RS 'B' '1' reports; a session's listener hears it as onStarted/onFinished. */
    @Volatile var started = false

    private val escPos = emulation == Emulation.EscPos || emulation == Emulation.EscPosMobile
    private val found = ByteArrayOutputStream()
    private val received = ByteArrayOutputStream()
    private var etbCount = 0
    private var position = 0
    private var pending = ByteArray(0)

    /** Automatic status (ESC RS 'a' n, n > 0): in Star emulation a status frame follows each batch of data, or comes unprompted (empty input). */
    private var automaticStatus = false

    /** Bytes reported once, in the answer to ESC GS 'B' '2'; a session's listener hears them through onFound. */
    fun found(data: ByteArray) = synchronized(this) { found.write(data) }

    fun received(): ByteArray = synchronized(this) { received.toByteArray() }

    /** Takes [input] as it arrives on the printer's data line and returns what the printer answers. */
    fun answer(input: ByteArray): ByteArray = synchronized(this) {
        ByteArrayOutputStream().also { interpret(input, it) }.toByteArray()
    }

    /** Keeps the print data and carries out the commands in it; a command split between reads waits for its rest. */
    private fun interpret(input: ByteArray, output: ByteArrayOutputStream) {
        received.write(input)
        val data = pending + input
        var i = 0
        while (i < data.size) {
            val size = when {
                data[i] == ETB -> { etbCount++; 1 }
                data[i] == DLE && data.getOrNull(i + 1) == EOT -> {
                    if (i + 2 >= data.size) break
                    output.write(realTimeStatus(data[i + 2]).toInt())
                    3
                }
                data[i] != ESC -> 1
                data.getOrNull(i + 1) == V -> { output.write(0x30 or if (paperEmpty) 0x02 else 0); 2 }
                i + 2 >= data.size -> break
                data[i + 1] == ACK && data[i + 2] == SOH -> { output.write(status()); 3 }
                data[i + 1] == FS -> {
                    // print mode on (ESC FS NAK 06 00 00) is answered with one byte, off (05) with none
                    if (i + 6 > data.size) break
                    if (data[i + 3] == 6.toByte()) output.write(0x26)
                    6
                }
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
        if (automaticStatus && !escPos) output.write(status())
    }

    private fun command(group: Byte, code: Byte, value: Byte, output: ByteArrayOutputStream) {
        when {
            group == RS && code == 'E'.code.toByte() -> etbCount = value.toInt()
            group == RS && code == 'a'.code.toByte() -> automaticStatus = value != 0.toByte()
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

    /** ESC/POS real-time status n (DLE EOT n): 1 printer (error), 2 offline (cover), 3 error, 4 paper sensor. */
    private fun realTimeStatus(n: Byte): Int = 0x12 or when (n.toInt()) {
        1 -> if (coverOpen || paperEmpty) 0x08 else 0
        2 -> if (coverOpen) 0x04 else 0
        4 -> if (paperEmpty) 0x60 else 0
        else -> 0
    }

    /** The status frame of its emulation; an open cover or empty paper is an error. */
    fun status(extended: Boolean = false): ByteArray {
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

    private companion object {
        const val SOH: Byte = 0x01
        const val ETX: Byte = 0x03
        const val EOT: Byte = 0x04
        const val ACK: Byte = 0x06
        const val DLE: Byte = 0x10
        const val ETB: Byte = 0x17
        const val ESC: Byte = 0x1B
        const val FS: Byte = 0x1C
        const val GS: Byte = 0x1D
        const val RS: Byte = 0x1E
        const val V: Byte = 0x76
    }
}
