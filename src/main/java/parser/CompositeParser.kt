/*
 * Extracts a printer status reply from a byte stream that may also contain reverse-feed escape
 * records. parse cuts every escape record out first, then slides ControlSequenceParser over what
 * remains until its status bytes match. buildResult then reads back the state that both inner
 * parsers kept.
 */
package parser

import android.util.Range
import app.printer.PrinterStatus
import app.usb.util.removeRange

/**
 * Сначала вырезает из потока записи EscapeRecordParser,
 * затем ищет в оставшихся байтах последовательность ControlSequenceParser
 */
internal class CompositeParser : Parser {

    private val sequenceParser = ControlSequenceParser()
    private val escapeParser = EscapeRecordParser()
    private val request = sequenceParser.requestData()

    override fun requestData(): List<Byte> {
        return request
    }

    /**
     * Combines the sequence parser's status object with the last escape record position. getResult
     * throws if no status byte was ever applied, while a missing position is silently skipped.
     */
    fun buildResult(): PrinterStatus {
        val result = sequenceParser.getResult()
        try {
            result.extendedStatus.position = escapeParser.getPosition()
        } catch (_: Exception) {
        }

        return result
    }

    override fun parse(stream: List<Byte>, limit: Int): ParseResult {
        var prevParseResult = ParseResult(ParseState.Incomplete)
        var check = stream
        var checkedLimit = limit

        // Each record found is cut from a copy of the list and limit shrinks by the record's
        // length. The loop stops at the first Incomplete, by which point all matching records are
        // removed.
        do {
            prevParseResult = escapeParser.parse(check, checkedLimit)
            if (prevParseResult.state == ParseState.Success) {
                check = check.toMutableList().apply {
                    this.removeRange(prevParseResult.range.lower, prevParseResult.range.upper)
                }
                checkedLimit -= prevParseResult.range.upper - prevParseResult.range.lower
            }

        } while (prevParseResult.state == ParseState.Success)

        if (prevParseResult.state != ParseState.Success && checkedLimit > 0) {
            var parseResult = ParseResult(ParseState.Incomplete)
            if (checkedLimit > 0) {
                // A Failure at offset i moves on to i + 1, while Incomplete or Success ends the
                // search.
                for (i in 0 until checkedLimit) {
                    parseResult = sequenceParser.parse(
                        check.toByteArray().copyOfRange(i, check.size).asList(),
                        checkedLimit - i
                    )
                    if (parseResult.state == ParseState.Failure && i < checkedLimit) {
                        continue
                    }
                    // The status bytes were found i bytes into what is left after the escape
                    // records were cut out, so the range runs from the stream's start through
                    // them and the cut records.
                    if (parseResult.state == ParseState.Success) {
                        // With limit 20 and one 8-byte record cut, checkedLimit is 12, so a match
                        // at i 3 with upper 4 gives Range(0, 8 + 3 + 4) = Range(0, 15).
                        parseResult = ParseResult(ParseState.Success, Range(0, limit - checkedLimit + i + parseResult.range.upper))
                    }
                    break
                }
            }
            // Failure at every offset is reported as Incomplete so the caller waits for more
            // bytes.
            if (parseResult.state == ParseState.Failure) {
                return ParseResult(ParseState.Incomplete)
            }
            return parseResult
        }
        return prevParseResult
    }
}
