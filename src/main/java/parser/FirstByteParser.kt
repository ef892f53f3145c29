/*
 * Decodes one status byte into a PrinterStatus. parse reads only the first byte of data, and if
 * its header bits match it stores the decoded status and reports one consumed byte. getResult
 * throws until some parse has succeeded, and a later failed parse keeps the earlier status.
 */
package parser

import android.util.Range
import app.printer.PrinterStatus
import app.printer.commands.CodePageCommands
import app.printing2.ByteFlags

class FirstByteParser : Parser {
    private var result: PrinterStatus? = null

    override val codes: List<Byte> = CodePageCommands.paperEnd().toList()

    fun getResult(): PrinterStatus {
        return result ?: throw IllegalStateException("Parse is not succeeded.")
    }

    override fun parse(data: List<Byte>, size: Int): ParseResult {
        if (size == 0) {
            return ParseResult(ParseState.Incomplete)
        }
        // The header is valid when bit 0 is clear and bit 4 is set; the other bits never affect
        // acceptance.
        if (!isHeaderValid(data[0])) {
            return ParseResult(ParseState.Failure)
        }
        result = decodeFlags(data[0])
        // The range ends one past the only byte read, so any later bytes in data stay outside it.
        return ParseResult(ParseState.Success, Range(0, 1))
    }

    private fun isHeaderValid(result: Byte): Boolean {
        if ((ByteFlags(result).includes(ByteFlags.bit0)).not()
            && ByteFlags(result).includes(ByteFlags.bit4)
        ) {
            return true
        }
        return false
    }

    private fun decodeFlags(firstByte: Byte): PrinterStatus {
        val status = PrinterStatus()
        val cutSheet = ByteFlags(firstByte).includes(ByteFlags.bit1)
        val poweredOff =
            ByteFlags(firstByte).includes(ByteFlags.bit2) || ByteFlags(firstByte).includes(
                ByteFlags.bit5
            )
        val paperNearEnd = ByteFlags(firstByte).includes(ByteFlags.bit3)
        val buzzer = ByteFlags(firstByte).includes(ByteFlags.bit6)
        val badFrame = ByteFlags(firstByte).includes(ByteFlags.bit7)

        status.extendedStatus.setCutterError(cutSheet)
        status.setPaperNearEmpty(poweredOff)
        status.setPaperEmpty(paperNearEnd)
        status.extendedStatus.setMaintenanceRequired(buzzer)
        status.setDrawerOpenCloseSignal(badFrame)
        // Bits 2 or 5 set paper-near-empty and bit 3 sets paper-empty, and only bits 1, 3 and 6
        // raise the error flag. For example, a byte with just bits 3 and 4 set passes the header
        // check and marks both paper-empty and an error.
        status.setHasError(cutSheet || paperNearEnd || buzzer)

        return status
    }
}
