/*
 * Decodes a four-byte printer status reply into a PrinterStatus. requestData asks for a full cut
 * followed by one query per message type. parse reads one reply byte per type in the order of
 * messageTypes and applies each valid byte to a single PrinterStatus kept across calls, which
 * getResult hands out.
 */
package parser

import android.util.Range
import app.printer.PrinterStatus
import app.printer.commands.BarcodeCommands
import app.printer.commands.CutPaperCommands
import app.printing2.ByteFlags as ByteBits

/**
 * Разбирает байты состояния: по одному байту на каждый тип сообщения
 * из messageTypes, в том же порядке
 */
internal class ControlSequenceParser : Parser {

    companion object {
        private val messageTypes = listOf<Byte>(0x01, 0x02, 0x03, 0x04)

        /**
         * A status byte must have bit4 set and bit0 and bit7 clear, and any other byte makes parse
         * report Failure.
         */
        fun isValidByte(value: Byte): Boolean {
            return !ByteBits(value).includes(ByteBits.bit0)
                && ByteBits(value).includes(ByteBits.bit4)
                && !ByteBits(value).includes(ByteBits.bit7)
        }
    }

    /**
     * Created on the first valid byte and then reused, so flags set by earlier parses stay until
     * they are overwritten.
     */
    private var result: PrinterStatus? = null

    private fun setResult(value: PrinterStatus) {
        result = value
    }

    override fun requestData(): List<Byte> {
        val result = mutableListOf<Byte>()

        result.addAll(CutPaperCommands.fullCut().toList())

        for (messageType in messageTypes) {
            result.addAll(BarcodeCommands.barcodeData(messageType).toList())
        }

        return result
    }

    override fun parse(stream: List<Byte>, limit: Int): ParseResult {
        if (limit == 0) {
            return ParseResult(ParseState.Incomplete)
        }

        var i = 0
        for (messageType in messageTypes) {
            // Fewer than i + 1 bytes within limit means the reply is not complete yet, but bytes
            // already applied stay applied. For example, limit 2 with two valid bytes applies
            // types 0x01 and 0x02, then returns Incomplete.
            if (limit - 1 < i) {
                return ParseResult(ParseState.Incomplete)
            }
            if (isValidByte(stream[i])) {
                setResult(applyType(result ?: PrinterStatus(), messageType, stream[i]))
            } else {
                return ParseResult(ParseState.Failure)
            }
            i += 1
        }
        // The four status bytes are always taken from the start of the given list.
        return ParseResult(ParseState.Success, Range(0, messageTypes.size))
    }

    /**
     * Throws only while no valid byte has ever been applied, so it can also return a status filled
     * by a parse that did not succeed.
     */
    fun getResult(): PrinterStatus {
        return result ?: throw IllegalStateException("Parse is not succeeded.")
    }

    private fun applyType(result: PrinterStatus, type: Byte, byte: Byte): PrinterStatus {
        // Each branch sets flags on the given object and returns it, and other types leave it
        // unchanged.
        return when (type) {
            0x01.toByte() -> {
                result.setDrawerOpenCloseSignal(ByteBits(byte).includes(ByteBits.bit2))
                result.setHasError(ByteBits(byte).includes(ByteBits.bit3))
                result
            }

            0x02.toByte() -> {
                result.setCoverOpen(ByteBits(byte).includes(ByteBits.bit2))
                // Type 0x03 also sets maintenanceRequired, so its bit5 overwrites the value set here.
                result.extendedStatus.setMaintenanceRequired(ByteBits(byte).includes(ByteBits.bit6))
                result
            }

            0x03.toByte() -> {
                result.extendedStatus.setMaintenanceRequired(ByteBits(byte).includes(ByteBits.bit5))
                result.extendedStatus.setSensorFault(ByteBits(byte).includes(ByteBits.bit2))
                result.extendedStatus.setAutoCutterError(ByteBits(byte).includes(ByteBits.bit3))
                result
            }

            0x04.toByte() -> {
                result.setPaperNearEmpty(ByteBits(byte).includes(ByteBits.bit3))
                result.setPaperEmpty(ByteBits(byte).includes(ByteBits.bit6))
                result
            }

            else -> result
        }
    }
}
