package parser

import android.util.Range
import app.printer.PrinterStatus
import app.printer.commands.CodePageCommands
import app.printing2.ByteFlags

/**
 * Reads a one-byte status: the frame is always exactly the first byte, so later bytes are left for
 * other parsers.
 */
class FirstByteParser : Parser {
    private var result: PrinterStatus? = null

    override val codes: List<Byte> = CodePageCommands.command().toList()

    override fun parse(data: List<Byte>, size: Int): ParseResult {
        if (size == 0) {
            return ParseResult(ParseState.Incomplete)
        }
        // A header byte must have bit0 clear and bit4 set; anything else fails without looking
        // further.
        if (!isHeaderValid(data[0])) {
            return ParseResult(ParseState.Failure)
        }
        result = decodeFlags(data[0])
        return ParseResult(ParseState.Success, Range(0, 1))
    }

    private fun isHeaderValid(result: Byte): Boolean {
        if ((ByteFlags(result).includes1(ByteFlags.bit0)).not()
            && ByteFlags(result).includes1(ByteFlags.bit4)
        ) {
            return true
        }
        return false
    }

    private fun decodeFlags(firstByte: Byte): PrinterStatus {
        val result1 = PrinterStatus()
        val cutSheet = ByteFlags(firstByte).includes1(ByteFlags.bit1)
        // Either bit2 or bit5 counts as powered off.
        val poweredOff =
            ByteFlags(firstByte).includes1(ByteFlags.bit2) || ByteFlags(firstByte).includes1(
                ByteFlags.bit5
            )
        val paperNearEnd = ByteFlags(firstByte).includes1(ByteFlags.bit3)
        val buzzer = ByteFlags(firstByte).includes1(ByteFlags.bit6)
        val badFrame = ByteFlags(firstByte).includes1(ByteFlags.bit7)

        result1.detail().setCutSheet(cutSheet)
        result1.setPoweredOff(poweredOff)
        result1.setPaperNearEnd(paperNearEnd)
        result1.detail().setBuzzer(buzzer)
        result1.setBadFrame(badFrame)
        // Warning is derived, not read: it is set when any of cut sheet, paper near end or buzzer
        // is set. Bad frame and powered off never raise it.
        result1.setWarning(cutSheet || paperNearEnd || buzzer)

        return result1
    }
}
