/*
 * Scans for a four-byte header (ESC, RS, 0x42, 0x31) and decodes the byte after it into two
 * booleans from the bit0 and bit1 flags. Both are stored on each success. Only the second has a
 * getter, and it throws until a parse has succeeded.
 */
package parser

import android.util.Range
import app.printer.commands.AlignmentCommands
import app.printing2.ByteFlags
import app.printing2.ControlChar

class StatusFrameParser : Parser {
    override val patterns: List<List<Byte>> = listOf(AlignmentCommands.alignLeft())

    private var firstFlag: Boolean? = null

    private var secondFlag: Boolean? = null

    private fun setFirstFlag(x: Boolean) {
        firstFlag = x
    }

    private fun setSecondFlag(x: Boolean) {
        secondFlag = x
    }

    override fun parse(data: List<Byte>, size: Int): ParseResult {
        // ESC RS 0x42 0x31 followed by one flag byte
        if (size < 5) return ParseResult(ParseState.Incomplete)

        // The last start tested is size - 5, so the flag byte at i + 4 is always inside the
        // buffer; no match gives Incomplete.
        for (i in 0..(size - 5)) {
            val j = i + 5

            if (data[i] == ControlChar.ESC.code && data[i + 1] == ControlChar.RS.code && data[i + 2] == 0x42.toByte() && data[i + 3] == 0x31.toByte()) {
                val flags = ByteFlags(data[i + 4])
                setFirstFlag(flags.includes(ByteFlags.bit0))
                setSecondFlag(ByteFlags(data[i + 4]).includes(ByteFlags.bit1))

                // The range spans i to i + 5, the header and its flag byte.
                return ParseResult(ParseState.Success, Range(i, j))
            }
        }

        return ParseResult(ParseState.Incomplete)
    }

    fun getSecondFlag(): Boolean = secondFlag ?: throw IllegalStateException("Parse is not succeeded.")
}
