/*
 * Extracts a text line that begins with the prefix bytes and ends with LF NUL. It then stores two
 * values through setPrimary and setSecondary. The primary value is the firmwareName of the spec
 * that PrinterSpecs.findByFirmwareName returns, and the secondary value is the text after the
 * separator. If either value is missing, parse returns Failure.
 */
package parser

import android.util.Range
import app.printer.commands.ResetCommands
import app.printer.device.PrinterSpecs
import app.printer.device.firmwareName
import app.printing2.ControlChar

class VersionParser : TextRecord() {
    companion object

    private object Const {
        const val SEPARATOR = "Ver"
    }

    override val patterns: List<List<Byte>> = listOf(ResetCommands.resetPrinter())

    override fun parse(data: List<Byte>, size: Int): ParseResult {
        // Text starting with "SM-" and ending with LF NUL; the part after "Ver" is the version
        if (size < 5) return ParseResult(ParseState.Incomplete)

        var start = 0
        var end = 0
        var strSource: String? = null

        // Stopping at size - 5 leaves room for the three prefix bytes plus LF and NUL.
        for (i in 0..(size - 5)) {
            val j = i + 1

            if (data[i] == 0x53.toByte() && data[j] == 0x4D.toByte() && data[i + 2] == 0x2D.toByte()) {
                var k = i + 3

                while (k < size) {
                    if (data[k - 1] == ControlChar.LF.code && data[k] == ControlChar.NULL.code) {
                        start = i
                        // end is the last text byte before LF, so the returned end + 3 equals k +
                        // 1, one past the NUL.
                        end = k - 2
                        // The copied text keeps the three prefix bytes and drops the LF.
                        strSource = data.toByteArray().copyOfRange(i, k - 1).toString(Charsets.UTF_8)
                        break
                    }

                    k++
                }
            }

            if (strSource != null) break
        }

        if (strSource == null) return ParseResult(ParseState.Incomplete)

        val primary = PrinterSpecs.findByFirmwareName(strSource, PrinterSpecs.specs).firmwareName

        val list = strSource.split(Const.SEPARATOR)
        // The split must give exactly two parts, so text with no separator or with more than one
        // gives Failure; "SM-X Ver1.0" gives "1.0".
        val secondary = if (list.size == 2) list[1] else null

        // A null firmwareName from the spec lookup also ends in Failure, and nothing is stored.
        if (primary == null || secondary == null) return ParseResult(ParseState.Failure)

        setPrimary(primary)
        setSecondary(secondary)

        return ParseResult(ParseState.Success, Range(start, end + 3))
    }
}
