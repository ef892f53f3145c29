/*
 * Handles ESC/POS printers on a LAN. Status is requested over a new connection to port 9101 at the
 * same address, opened and closed on each attempt, with all retries sharing one timeout. After a
 * successful read, a NULL byte is written on the main port. The fallback path also reads what the
 * main port holds into a sliding buffer and, when an escape record parses, copies its position
 * into the extended status.
 */
package printer.emulation

import app.lan.LanPort
import app.printer.PrinterStatus
import app.printer.SdkException
import app.printing2.ControlChar
import app.printing2.RequestRunner
import app.printing2.SlidingBuffer
import app.printing2.Stopwatch
import parser.EscapeRecordParser
import parser.FourByteFrameParser
import parser.ParseState
import printer.EscPosPrinter

class LanEscPosEmulation(rawPort: LanPort) : BaseEmulation(rawPort) {
    override val port = rawPort
    /**
     * Holds main-port bytes between fallback calls so that a record split across reads can
     * complete later. It is cleared on close.
     */
    private val buffer = SlidingBuffer<Byte>()

    private fun sendCommand(timeout: Int) = EscPosPrinter(this).feed(timeout)

    override fun close() {
        super.close()
        buffer.clear()
    }

    override fun configure(timeout: Int) = sendCommand(timeout)

    override fun fetchStatusInternal(timeout: Int): PrinterStatus {
        val stopwatch = Stopwatch().also { it.start() }

        val parser = FourByteFrameParser()

        // The status is read over a second connection on port 9101, retried until the timeout runs out
        while (true) {
            try {
                val secondPort = LanPort(port.identifier, 9101).also {
                    it.setAddress(port.getAddress())
                }

                // Each step gets only what is left of the overall budget. Example: with timeout
                // 3000 and an open that takes 1200, the request gets about 1800.
                secondPort.open(timeout - stopwatch.elapsed().toInt())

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
                // Only SdkException is retried, after a 100 ms pause, and only while the remaining
                // budget is not negative. Other exceptions propagate at once.
                if (timeout - stopwatch.elapsed().toInt() < 0) {
                    throw exception
                }
                Thread.sleep(100)
                continue
            }

            // Reached only after the status read succeeded. The NULL byte goes to the main port,
            // not to the status connection.
            port.write(listOf(ControlChar.NULL.code), timeout - stopwatch.elapsed().toInt())
            return parser.getResult()
        }
    }

    override fun fetchStatusFallback(timeout: Int): PrinterStatus {
        val result = fetchStatusInternal(timeout)
        val parser = EscapeRecordParser()

        val dataList = read(1024)
        buffer.addAll(dataList)

        // The parser sees the whole buffer, and on success only the parsed range is removed.
        // Partial or unparsed bytes stay for the next call.
        val parseResult = parser.parse(buffer.peekAll().toList(), buffer.available())

        if (parseResult.state == ParseState.Success) {
            result.extendedStatus.position = parser.getPosition()
            buffer.removeRange(parseResult.range)
        }
        return result
    }
}
