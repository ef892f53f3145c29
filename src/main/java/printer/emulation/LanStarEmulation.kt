/*
 * Serves the Star emulations on a LAN. Reads go through drainBuffer, which pulls all pending bytes
 * into a raw buffer and moves each complete frame's fields into a parsed buffer. As a result,
 * peek, read and readRange return only parsed field bytes. Bluetooth-capable models are asked for
 * status on the main socket with reset-code-page codes. Other models are asked over a second
 * connection on port 9101 with blank-line codes, retried until the timeout runs out and followed
 * by a NULL byte on the main port.
 */
package printer.emulation

import android.util.Range
import app.lan.LanPort
import app.printer.PrinterStatus
import app.printer.SdkException
import app.printer.commands.BlankLineCommands
import app.printer.commands.CodePageCommands
import app.printing2.ControlChar
import app.printing2.RequestRunner
import app.printing2.SlidingBuffer
import app.printing2.Stopwatch
import parser.ParseState
import parser.StarFrameParser
import printer.PrinterDriver

class LanStarEmulation(
    rawPort: LanPort,
    private val bluetoothCapable: Boolean
) : BaseEmulation(rawPort) {

    override val port = rawPort

    /**
     * Bytes not yet part of a complete frame stay here across calls, so a frame split over several
     * reads is finished by a later drain.
     */
    private val rawBuffer = SlidingBuffer<Byte>()
    /**
     * Holds the fields of parsed frames until peek, read or readRange consumes them. Both buffers
     * are emptied on close.
     */
    private val parsedBuffer = SlidingBuffer<Byte>()

    // Collects all pending data, then moves every complete frame from the raw buffer to the parsed one
    private fun drainBuffer() {
        while (true) {
            // Uses the base read, because the overridden read below would call drainBuffer again.
            val data = super.read(1024)
            // Parsing starts only once a read returns nothing, so every byte already available is
            // collected first.
            if (data.isEmpty()) {
                val bytes = rawBuffer.peekAll().toByteArray()
                val responseBytes = mutableListOf<Byte>()

                // Example: one full frame followed by half of another. The first frame's prefix
                // succeeds and is removed, while the half frame never reaches Success or Failure
                // and stays in rawBuffer.
                for (byte in bytes) {
                    responseBytes.add(byte)

                    // A fresh parser is applied to the growing prefix; on success or failure
                    // exactly that prefix is removed from the front of rawBuffer.
                    val tempParser = StarFrameParser()
                    val result = tempParser.parse(responseBytes, responseBytes.size)

                    if (result.state == ParseState.Success) {
                        parsedBuffer.addAll(tempParser.getFields())

                        rawBuffer.removeRange(
                            Range(0, responseBytes.size)
                        )

                        responseBytes.clear()
                    } else if (result.state == ParseState.Failure) {
                        rawBuffer.removeRange(Range(0, responseBytes.size))
                        responseBytes.clear()
                    }
                }
                return
            }

            rawBuffer.addAll(data)
        }
    }

    private fun sendCommand(timeout: Int) = PrinterDriver(this).waitForIdle(timeout)

    override fun close() {
        super.close()
        rawBuffer.clear()
        parsedBuffer.clear()
    }

    override fun peek(size: Int): List<Byte> {
        drainBuffer()
        return parsedBuffer.peek(size).toList()
    }

    override fun read(size: Int): List<Byte> {
        drainBuffer()
        return parsedBuffer.take(size).toList()
    }

    override fun readRange(range: Range<Int>): List<Byte> {
        drainBuffer()
        return parsedBuffer.takeRange(range).toList()
    }

    override fun configure(timeout: Int) = sendCommand(timeout)

    override fun fetchStatusInternal(timeout: Int): PrinterStatus {
        val stopwatch = Stopwatch().also { it.start() }

        // clear drains the connection directly and leaves rawBuffer and parsedBuffer untouched.
        clear()

        val parser = StarFrameParser()

        // Bluetooth-capable models answer on the main socket, so the request runs there with the
        // reset-code-page codes.
        if (bluetoothCapable) {
            parser.codes = CodePageCommands.resetCodePage().toList()

            RequestRunner.run(
                port,
                parser,
                timeout - stopwatch.elapsed().toInt()
            )
        }
        else {
            // The status is read over a second connection on port 9101, retried until the timeout runs out
            while (true) {
                try {
                    val secondPort = LanPort(port.identifier, 9101).also {
                        it.setAddress(port.getAddress())
                    }

                    secondPort.open(timeout - stopwatch.elapsed().toInt())

                    parser.codes = BlankLineCommands.blankLines().toList()

                    try {
                        RequestRunner.run(
                            secondPort,
                            parser,
                            timeout - stopwatch.elapsed().toInt()
                        )
                    } finally {
                        secondPort.close()
                    }
                } catch (exception: SdkException) {
                    // Only SdkException triggers a retry, after 100 ms, while budget remains. The
                    // time left is recomputed for the open and the request on every attempt.
                    if (timeout - stopwatch.elapsed().toInt() < 0) {
                        throw exception
                    }

                    Thread.sleep(100)
                    continue
                }

                // Written after a successful read on the second connection. The loop then ends and
                // the parser's result is returned.
                port.write(listOf(ControlChar.NULL.code), timeout - stopwatch.elapsed().toInt())
                break
            }
        }
        return parser.getResult()
    }

    override fun fetchStatusFallback(timeout: Int) = fetchStatusInternal(timeout)
}
