/*
 * Sends a request built by a Parser over either a Connection or a PrinterPort and waits for a
 * reply the parser accepts. Both public run overloads go to runRequest. It writes the request,
 * then polls the open transport about every 10 ms and feeds the peeked bytes to the parser. On
 * success it takes the accepted range from the transport. The private helpers pick a branch by
 * runtime type, so one loop serves both transports; any other type reads nothing, writes nothing
 * and counts as closed.
 */
package app.printing2

import android.util.Range
import printer.emulation.PrinterPort
import app.lan.Connection
import app.log.ErrorReporter
import parser.ParseState
import parser.Parser
import app.printer.DiscoveryException
import app.printer.PrintException

abstract class RequestRunner {
    companion object {
        /**
         * Returns up to maxSize pending bytes from the transport's peek, or an empty list for any
         * other type, which the poll loop treats as "nothing yet".
         */
        private fun readPending(conn: Any, maxSize: Int): List<Byte> {
            var result: List<Byte> = emptyList()
            if (conn is Connection) {
                result = conn.peek(maxSize)
            } else if (conn is PrinterPort) {
                result = conn.peek(maxSize)
            }
            return result
        }

        /**
         * Reads the given range from the transport; runRequest calls it only after a Success, to
         * take the bytes the parser accepted.
         */
        private fun readRange(conn: Any, range: Range<Int>): List<Byte> {
            var result: List<Byte> = emptyList()
            if (conn is Connection) {
                result = conn.readRange(range)
            } else if (conn is PrinterPort) {
                result = conn.readRange(range)
            }
            return result
        }

        /**
         * Sends the parser's request, then polls until the parser accepts or rejects a reply. It
         * throws on rejection, on timeout, or once the connection is no longer open.
         */
        private fun runRequest(conn: Any, parser: Parser, timeoutMs: Int) {
            val stopwatch = Stopwatch()
            stopwatch.start()
            // The write gets whatever is left of the overall budget, which here is nearly all of
            // timeoutMs because the stopwatch has just started.
            writeData(conn, parser.requestData(), timeoutMs - stopwatch.elapsed().toInt())
            while (isOpen(conn)) {
                // Caps each peek at 65535 bytes, since (1 shl 16) - 1 = 65535.
                val incoming = readPending(conn, (1 shl 0x10) - 1)
                if (incoming.isNotEmpty()) {
                    // The parser gets the whole peeked buffer and its size on each poll; any state
                    // other than Success or Failure leaves the loop polling.
                    val parsed = parser.parse(incoming, incoming.size)
                    if (parsed.state == ParseState.Success) {
                        // The returned bytes are dropped; the call only takes the parsed range
                        // from the transport before returning.
                        readRange(conn, parsed.range)
                        return
                    }
                    if (parsed.state == ParseState.Failure) {
                        val ex = DiscoveryException("Bad response from device.")
                        ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(ex) }
                        throw ex
                    }
                }
                // The timeout is checked after each poll, so with timeoutMs = 1000 the first check
                // past 1000 ms elapsed throws, even if bytes are still arriving.
                if (timeoutMs < stopwatch.elapsed()) {
                    val ex = PrintException("Request timed out.")
                    ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(ex) }
                    throw ex
                }
                Thread.sleep(10L)
            }
            // Reached only when isOpen turns false, which can happen before the first read.
            val ex = PrintException("Open failed.")
            ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(ex) }
            throw ex
        }

        private fun writeData(conn: Any, data: List<Byte>, timeoutMs: Int) {
            if (conn is Connection) {
                conn.write(data, timeoutMs)
            } else if (conn is PrinterPort) {
                conn.write(data, timeoutMs)
            }
        }

        /**
         * Types other than Connection or PrinterPort never count as open, which makes runRequest
         * fail with "Open failed."
         */
        private fun isOpen(conn: Any): Boolean {
            var result = false
            if (conn is Connection) {
                result = conn.isOpened()
            } else if (conn is PrinterPort) {
                result = conn.isConnected()
            }
            return result
        }

        /**
         * Overloads limit callers to the two transport types that the helpers handle.
         */
        fun run(port: PrinterPort, parser: Parser, timeoutMs: Int) {
            runRequest(port, parser, timeoutMs)
        }

        fun run(port: Connection, parser: Parser, timeoutMs: Int) {
            runRequest(port, parser, timeoutMs)
        }
    }
}
