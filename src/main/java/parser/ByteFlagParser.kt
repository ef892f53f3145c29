/*
 * Reads one status byte from the front of the buffer. parse rejects the byte unless both the bit4
 * and bit5 flags are present. Otherwise it decodes the bit0 and bit1 flags into a StatusFlags
 * object that stays in the parser until getFlags reads it, and getFlags throws if no parse has
 * succeeded.
 */
package parser

import android.util.Range
import app.printer.commands.LineSpacingCommands
import app.printer.PrinterStatus as StatusFlags
import app.printing2.ByteFlags

class ByteFlagParser : Parser {
    override val patterns: List<List<Byte>> = listOf(LineSpacingCommands.lineSpacingDefault())

    /**
     * Null until the first successful parse; a later Failure leaves the previous value in place.
     */
    private var flags: StatusFlags? = null

    private fun decodeFlags(data: Byte): StatusFlags {
        val result = StatusFlags()
        val flag = ByteFlags(data)
        val paperNearEmpty = flag.includes(ByteFlags.bit0)
        val paperEmpty = ByteFlags(data).includes(ByteFlags.bit1)

        result.setPaperNearEmpty(paperNearEmpty)
        result.setPaperEmpty(paperEmpty)
        // Either paper warning, near empty or empty, also marks the status as an error.
        result.setHasError(paperNearEmpty || paperEmpty)

        return result
    }

    private fun setFlags(x: StatusFlags) {
        flags = x
    }

    // Bits 4 and 5 must both be set
    private fun isFlagged(data: Byte): Boolean {
        val flag = ByteFlags(data)

        return flag.includes(ByteFlags.bit4)
                && ByteFlags(data).includes(ByteFlags.bit5)
    }

    override fun parse(data: List<Byte>, size: Int): ParseResult {
        if (size == 0) return ParseResult(ParseState.Incomplete)

        val flag = data[0]

        // Only data[0] is examined and nothing is scanned, so any other byte at the front gives
        // Failure rather than Incomplete.
        if (!isFlagged(flag)) return ParseResult(ParseState.Failure)

        setFlags(decodeFlags(flag))

        // Success reports Range(0, 1), covering just the status byte at index 0.
        return ParseResult(ParseState.Success, Range(0, 1))
    }

    fun getFlags(): StatusFlags = flags ?: throw IllegalStateException("Parse is not succeeded.")
}
