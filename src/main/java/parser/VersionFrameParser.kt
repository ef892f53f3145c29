/*
 * Extracts a firmware name and version from a marked text record ended by a line feed and a NUL.
 * It then resolves the model through PrinterSpec and passes the name and version to setPrimary and
 * setSecondary. A missing or unterminated record gives Incomplete, and an unresolved model or
 * version gives Failure.
 */
package parser

import android.util.Range
import app.printer.PrinterModel
import app.printer.commands.FeedLineCommands
import app.printer.device.PrinterSpec
import app.printer.device.findModelByFirmwareName
import app.printer.device.firmwareName
import app.printing2.ControlChar

class VersionFrameParser : TextRecord() {
    override val codes: List<Byte> = FeedLineCommands.feedLines().toList()

    override fun parse(data: List<Byte>, size: Int): ParseResult {
        if (size < 6) {
            return ParseResult(ParseState.Incomplete)
        }
        var index = 0
        var start = 0
        var end = 0
        var text: String? = null
        // The marker must start at least six bytes before size. A marker without a terminator
        // leaves text null, and the scan moves on.
        while (index <= size - 6) {
            if (data[index] == ControlChar.ESC.code
                && data[index + 1] == 35.toByte()
                && data[index + 2] == 42.toByte()
                && data[index + 3] == 44.toByte()
            ) {
                start = index + 4
                if (start < size) {
                    var position = start
                    while (position < size) {
                        if (data[position - 1] == ControlChar.LF.code
                            && data[position] == ControlChar.NULL.code
                        ) {
                            // end is the last byte before the line feed, so the text excludes both
                            // terminator bytes and the range runs from the ESC byte to one past
                            // the NUL.
                            end = position - 2
                            val bytes = data.toByteArray()
                            text = String(bytes.copyOfRange(start, end + 1))
                            break
                        }
                        position++
                    }
                }
            }
            if (text != null) {
                break
            }
            index++
        }
        val deviceText = text ?: return ParseResult(ParseState.Incomplete)

        val model = PrinterSpec.findModelByFirmwareName(deviceText)
        val firmwareName = model.firmwareName
        val version = if (model == PrinterModel.SP700) {
            deviceText.substring(2)
        } else {
            // The text needs exactly one "Ver", and what follows it is the version; "X Ver2" gives
            // "2", while two occurrences give Failure.
            val parts = deviceText.split("Ver")
            if (parts.size == 2) parts[1] else null
        }
        return if (firmwareName != null && version != null) {
            setPrimary(firmwareName)
            setSecondary(version)
            ParseResult(ParseState.Success, Range(start - 4, end + 3))
        } else {
            ParseResult(ParseState.Failure)
        }
    }

    companion object
}
