/*
 * Scans the buffer for a four-byte header (ESC, GS, 0x42, 0x32) and a two-byte length, then keeps
 * the payload that follows for getPayload. The length bytes are reversed before conversion, so the
 * low byte comes first. For length bytes 0x05 0x00 the payload is 5 bytes and frameLen is i + 11.
 */
package parser

import android.util.Range
import app.printer.commands.AlignmentCommands
import app.printing2.ControlChar
import java.math.BigInteger

class DataFrameParser : Parser {
    override val patterns: List<List<Byte>> = listOf(AlignmentCommands.alignCenter())

    /**
     * Holds the result of the last successful parse; getPayload throws while it is still null.
     */
    private var payload: List<Byte>? = null

    private fun setPayload(x: List<Byte>) {
        payload = x
    }

    override fun parse(data: List<Byte>, size: Int): ParseResult {
        // ESC GS 0x42 0x32, a two-byte length, then the payload
        if (size < 6) return ParseResult(ParseState.Incomplete)

        // Stopping at size - 6 keeps the header and both length bytes inside the buffer; no header
        // gives Incomplete, never Failure.
        for (i in 0..(size - 6)) {
            val j = i + 6

            if (data[i] == ControlChar.ESC.code && data[i + 1] == ControlChar.GS.code && data[i + 2] == 0x42.toByte() && data[i + 3] == 0x32.toByte()) {
                val frameLen = BigInteger(1, data.toByteArray().copyOfRange(i + 4, j).reversedArray()).toInt() + j
                // A header whose payload has not fully arrived returns Incomplete at once, without
                // testing later offsets.
                if (size < frameLen) return ParseResult(ParseState.Incomplete)

                val payload = data.toByteArray().copyOfRange(j, frameLen).toList()

                setPayload(payload)

                // The range runs from the first header byte to frameLen, the end of the payload.
                return ParseResult(ParseState.Success, Range(i, frameLen))
            }
        }

        return ParseResult(ParseState.Incomplete)
    }

    fun getPayload(): List<Byte> = payload ?: throw IllegalStateException("Parse is not succeeded.")
}
