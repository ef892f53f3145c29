/*
 * Finds and decodes a fixed four-byte status frame. parse walks the buffer offset by offset,
 * parseAt checks one start byte and three body bytes at an offset, and buildResult turns the frame
 * into the PrinterStatus returned by getResult. getResult throws until a frame has been decoded,
 * and a later failed parse keeps the earlier status.
 */
package parser

import android.util.Range
import app.printer.PrinterStatus
import app.printing2.ByteFlags

abstract class FourByteParser : Parser {
    override val codes: List<Byte> = listOf(51.toByte())

    private var result: PrinterStatus? = null

    abstract fun acceptsPartial(): Boolean

    fun getResult(): PrinterStatus {
        return result ?: throw IllegalStateException("Parse is not succeeded.")
    }

    override fun parse(data: List<Byte>, size: Int): ParseResult {
        var index = 0

        while (index < size) {
            val result = parseAt(data, size, index)

            // With acceptsPartial true, the outcome at offset 0 is returned whatever it is.
            // Otherwise offsets that fail are skipped and the first Success or Incomplete wins.
            // For example, with size 6 and a valid frame at offset 2, offsets 0 and 1 fail and the
            // result is Success with Range(2, 6).
            if (acceptsPartial()) {
                return result
            } else if (result.state != ParseState.Failure) {
                return result
            }
            index++
        }

        // This is reached only when every offset failed, so unreadable input comes back as
        // Incomplete rather than Failure.
        return ParseResult(ParseState.Incomplete)
    }

    private fun parseAt(input: List<Byte>, size: Int, offset: Int): ParseResult {
        if (size > offset) {
            val firstByte = input[offset]
            if (isStartByte(firstByte)) {
                val maxIndex = offset + 3
                // Bytes offset through offset + 3 must all be present; a frame cut short by the
                // end of the buffer is Incomplete, not Failure.
                if (size > maxIndex) {
                    for (i in 1..3) {
                        if (isBodyByte(input[offset + i])) {
                            continue
                        }
                        return ParseResult(ParseState.Failure)
                    }
                    setResult(buildResult(input.subList(offset, maxIndex + 1)))
                    return ParseResult(
                        ParseState.Success,
                        Range(offset, maxIndex + 1)
                    )
                } else {
                    return ParseResult(ParseState.Incomplete)
                }
            } else {
                return ParseResult(ParseState.Failure)
            }
        } else {
            return ParseResult(ParseState.Incomplete)
        }
    }

    private fun setResult(middleResult: PrinterStatus) {
        result = middleResult
    }

    /**
     * A start byte has bits 0, 1 and 7 clear and bit 4 set. Body bytes only need bits 4 and 7
     * clear, so a body byte never passes as a start byte.
     */
    private fun isStartByte(status: Byte): Boolean {
        return (!ByteFlags(status).includes(ByteFlags.bit0) &&
                !ByteFlags(status).includes(ByteFlags.bit1) &&
                ByteFlags(status).includes(ByteFlags.bit4) &&
                !ByteFlags(status).includes(ByteFlags.bit7))
    }

    private fun isBodyByte(status: Byte): Boolean {
        return (!ByteFlags(status).includes(ByteFlags.bit4) &&
                !ByteFlags(status).includes(ByteFlags.bit7))
    }

    /**
     * Only the first three bytes are read. In the third byte, paper-near-empty needs both bits 0
     * and 1, and paper-empty needs both bits 2 and 3.
     */
    private fun buildResult(_input: List<Byte>): PrinterStatus {
        return PrinterStatus().apply {
            // first byte
            setDrawerOpenCloseSignal(ByteFlags(_input[0]).includes(ByteFlags.bit2))
            setHasError(ByteFlags(_input[0]).includes(ByteFlags.bit3))
            setCoverOpen(ByteFlags(_input[0]).includes(ByteFlags.bit5))
            // second byte
            extendedStatus.setCutterError(ByteFlags(_input[1]).includes(ByteFlags.bit2))
            extendedStatus.setSensorFault(ByteFlags(_input[1]).includes(ByteFlags.bit3))
            extendedStatus.setAutoCutterError(ByteFlags(_input[1]).includes(ByteFlags.bit5))
            // third byte
            setPaperNearEmpty(
                ByteFlags(_input[2]).includes(ByteFlags.bit0) && ByteFlags(
                    _input[2]
                ).includes(ByteFlags.bit1)
            )
            setPaperEmpty(
                ByteFlags(_input[2]).includes(ByteFlags.bit2) && ByteFlags(
                    _input[2]
                ).includes(ByteFlags.bit3)
            )
        }

    }
}
