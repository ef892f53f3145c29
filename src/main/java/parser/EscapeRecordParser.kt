/*
 * Finds the first 8-byte reverse-feed reply in a stream and keeps its position byte for later
 * reading through getPosition.
 */
package parser

import android.util.Range
import app.printer.commands.ReverseFeedCommands
import app.printing2.ControlChar
import app.usb.util.unsigned

/**
 * Ищет в потоке запись вида:
 * [ESC][GS][ETX][00|01][00][00][Position][NULL]
 *
 * Position сохраняется как беззнаковое значение
 */
internal class EscapeRecordParser : Parser {

    /**
     * Null until a record is found, and later matches overwrite it.
     */
    private var position: Int? = null
    private val request = ReverseFeedCommands.feedReset().toList()

    private fun setPosition(stream: Int) {
        position = stream
    }

    override fun requestData(): List<Byte> {
        return request
    }

    override fun parse(stream: List<Byte>, limit: Int): ParseResult {
        val reverseFeedLength = 8 // [ESC][GS][ETX][00|01][00][00][Position][NULL]

        if (limit < reverseFeedLength) {
            return ParseResult(ParseState.Incomplete)
        }

        // Start offsets run from 0 to limit - 8 so that a whole record fits within limit, so limit
        // 10 checks offsets 0, 1 and 2. Byte i + 6 may hold any value.
        for (i in 0..limit - reverseFeedLength) {
            if (stream[i] == ControlChar.ESC.code
                && stream[i + 1] == ControlChar.GS.code
                && stream[i + 2] == ControlChar.ETX.code
                && (stream[i + 3] == 0x00.toByte() || stream[i + 3] == 0x01.toByte())
                && stream[i + 4] == 0x00.toByte()
                && stream[i + 5] == 0x00.toByte()
                && stream[i + 7] == ControlChar.NULL.code
            ) {
                // Stored unsigned, so 0xC8 becomes 200.
                setPosition(stream[i + 6].unsigned)
                return ParseResult(ParseState.Success, Range(i, i + reverseFeedLength))
            }
        }
        // No match yields Incomplete, never Failure.
        return ParseResult(ParseState.Incomplete)
    }

    fun getPosition(): Int {
        return position ?: throw IllegalStateException("Parse is not succeeded.")
    }
}
