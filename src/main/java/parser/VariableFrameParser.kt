/*
 * Finds and decodes a status frame whose length is packed into its start byte, optionally followed
 * by an extended block holding a marked field list. parse walks offsets, parseAt checks lengths
 * and locates the field list, decodeFlagBits unpacks the length, and buildResult maps each
 * available byte to PrinterStatus fields. getResult and getFields throw until a frame has been
 * decoded, and otherwise return the values of the last successful parse.
 */
package parser

import android.util.Range
import app.printer.ChannelMode
import app.printer.PrinterStatus
import app.printing2.ByteFlags
import java.math.BigInteger

abstract class VariableFrameParser : Parser {
    override var codes: List<Byte> = emptyList()

    private var result: PrinterStatus? = null
    private var fields: List<Byte>? = null

    /**
     * When true, parse reports only the outcome at offset 0; when false, it skips offsets that
     * fail.
     */
    abstract fun acceptsPartial(): Boolean

    fun getResult(): PrinterStatus {
        return result ?: throw IllegalStateException("Parse is not succeeded.")
    }

    fun getFields(): List<Byte> {
        return fields ?: throw IllegalStateException("Parse is not succeeded.")
    }

    override fun parse(data: List<Byte>, size: Int): ParseResult {
        var index = 0

        while (index < size) {
            val result = parseAt(data, size, index)

            // A Failure moves the scan on only when acceptsPartial is false. An Incomplete stops
            // it, since more bytes are needed at that offset.
            if (acceptsPartial()) {
                return result
            } else if (result.state != ParseState.Failure) {
                return result
            }
            index++
        }

        return ParseResult(ParseState.Incomplete)
    }

    private fun parseAt(input: List<Byte>, size: Int, offset: Int): ParseResult {
        if (size <= offset) {
            return ParseResult(ParseState.Incomplete)
        }
        val firstByte = input[offset]
        if (!isStartByte(firstByte)) {
            return ParseResult(ParseState.Failure)
        }
        // bodyByteCount includes the start byte, so the frame spans offset through offset +
        // bodyByteCount - 1. Below 2, there is no second byte to read.
        val headerByteCount = 2
        val bodyByteCount = decodeFlagBits(firstByte)
        if (bodyByteCount < headerByteCount) {
            return ParseResult(ParseState.Failure)
        }
        var maxIndex = offset + bodyByteCount - 1
        // For example, offset 0 and bodyByteCount 6 need size of at least 6 and cover bytes 0 to
        // 5.
        if (size < maxIndex + 1) {
            return ParseResult(ParseState.Incomplete)
        }
        var frameEnd = offset + bodyByteCount
        var frameFields: List<Byte> = emptyList()

        // Determine whether extended or not.
        val secondByte = input[offset + 1]
        // Bit 7 of the second byte marks an extended frame: two length bytes follow the plain
        // frame, then that many bytes of extended data.
        if (ByteFlags(secondByte).includes(ByteFlags.bit7)) {
            // Extended
            val byteSizeIndex = maxIndex + 1
            maxIndex = byteSizeIndex + 1
            if (size < maxIndex + 1) {
                return ParseResult(ParseState.Incomplete)
            }
            // The two bytes are read as a signed big-endian number. Bytes 0x00 0x0A give 10, and a
            // first byte of 0x80 or above gives a negative length, which fails.
            val byteSize = BigInteger(input.toByteArray().copyOfRange(byteSizeIndex, maxIndex + 1)).toInt()
            if (byteSize < 0) {
                return ParseResult(ParseState.Failure)
            }

            if (byteSize == 0) {
                // no extended data
                maxIndex += byteSize
            } else {
                // Continuing the example, length bytes at 6 and 7 holding 10 put maxIndex at 17.
                // Size must then be at least 18, and the frame ends at 18.
                maxIndex += byteSize
                if (size < maxIndex + 1) {
                    return ParseResult(ParseState.Incomplete)
                }
                var rangeStartIndex: Int? = null
                // rangeStartIndex = index of 0x42, followed by two size bytes
                var index = byteSizeIndex + 2
                while (index <= maxIndex) {
                    if (input[index] == 0x3A.toByte() && index + 1 < size) {
                        if (input[index + 1] == 0x42.toByte()) {
                            rangeStartIndex = index + 1
                            break
                        }
                    }
                    index++
                }
                // An extended block with data but without the 0x3A 0x42 pair fails rather than
                // yielding an empty field list.
                if (rangeStartIndex == null) {
                    return ParseResult(ParseState.Failure)
                } else {
                    // After the 0x42 byte come two signed big-endian size bytes, then the field
                    // bytes. These checks compare against size, not maxIndex, so the field list is
                    // bounded only by the buffer.
                    val rangeSizeSpecifierIndex = rangeStartIndex + 1
                    val rangeStartIndex2 = rangeSizeSpecifierIndex + 2
                    if (rangeStartIndex2 > size) {
                        return ParseResult(ParseState.Failure)
                    }
                    val rangeSizeString =
                        input.toByteArray().copyOfRange(rangeSizeSpecifierIndex, rangeStartIndex2)
                    val rangeSize = BigInteger(rangeSizeString).toInt()
                    val rangeEndIndex = rangeStartIndex2 + rangeSize
                    if (rangeSize < 0 || rangeEndIndex > size) {
                        return ParseResult(ParseState.Failure)
                    }

                    frameFields = input.slice(rangeStartIndex2 until rangeEndIndex)
                }
            }
            // frameEnd is moved only for extended frames; a plain frame ends bodyByteCount bytes
            // after offset.
            frameEnd = maxIndex + 1
        }

        // Only the plain frame bytes reach buildResult, so its input size equals bodyByteCount and
        // the extended block never feeds the status.
        setResult(buildResult(
            input.toByteArray().copyOfRange(offset, offset + bodyByteCount).toList())
        )

        // A frame without a field list clears the fields of an earlier parse.
        setFields(frameFields)
        // The range starts at 0 rather than at offset, so it also spans any bytes skipped before
        // the frame.
        return ParseResult(
            ParseState.Success,
            Range(0, frameEnd)
        )
    }

    private fun setResult(middleResult: PrinterStatus) {
        result = middleResult
    }

    private fun setFields(fields: List<Byte>) {
        this.fields = fields
    }

    /**
     * A start byte needs bit 0 set and bits 4 and 7 clear.
     */
    private fun isStartByte(status: Byte): Boolean {
        return ByteFlags(status).includes(ByteFlags.bit0) &&
                !ByteFlags(status).includes(ByteFlags.bit4) &&
        !ByteFlags(status).includes(ByteFlags.bit7)
    }

    /**
     * Moves bits 6 and 5 to positions 4 and 3, and bits 3, 2 and 1 to positions 2, 1 and 0, giving
     * 0 to 31. For example, a start byte with bits 0, 2 and 3 set gives 4 + 2 = 6.
     */
    private fun decodeFlagBits(byte: Byte): Int {
        return (ByteFlags(byte).intersect(ByteFlags.bit6).bits.shr(2)) or
                (ByteFlags(byte).intersect(ByteFlags.bit5).bits.shr(2)) or
                (ByteFlags(byte).intersect(ByteFlags.bit3).bits.shr(1)) or
                (ByteFlags(byte).intersect(ByteFlags.bit2).bits.shr(1)) or
                (ByteFlags(byte).intersect(ByteFlags.bit1).bits.shr(1))
    }

    /**
     * Each group is guarded by the input size, so a short frame fills only the fields its bytes
     * reach and leaves the rest at PrinterStatus defaults.
     */
    private fun buildResult(_input: List<Byte>): PrinterStatus {
        // The firmware version packs bits 5, 3, 2 and 1 of the second byte into 0 to 15, leaving
        // out bit 7, the extended marker.
        return PrinterStatus().apply {
            // second byte
            extendedStatus.setFirmwareVersion((ByteFlags(_input[1]).intersect(ByteFlags.bit5).bits.shr(2)) or
                    (ByteFlags(_input[1]).intersect(ByteFlags.bit3).bits.shr(1)) or
                    (ByteFlags(_input[1]).intersect(ByteFlags.bit2).bits.shr(1)) or
                    (ByteFlags(_input[1]).intersect(ByteFlags.bit1).bits.shr(1)))
            // third byte
            if (3 <= _input.size) {
                setCoverOpen(ByteFlags(_input[2]).includes(ByteFlags.bit5))
                setHasError(ByteFlags(_input[2]).includes(ByteFlags.bit3))
                setDrawerOpenCloseSignal(ByteFlags(_input[2]).includes(ByteFlags.bit2))
            }
            // 4
            if (4 <= _input.size) {
                extendedStatus.setHeadUp(ByteFlags(_input[3]).includes(ByteFlags.bit6))
                extendedStatus.setAutoCutterError(ByteFlags(_input[3]).includes(ByteFlags.bit5))
                extendedStatus.setSensorFault(ByteFlags(_input[3]).includes(ByteFlags.bit3))
                extendedStatus.setOverheated(ByteFlags(_input[3]).includes(ByteFlags.bit2))
            }
            // 5
            if (5 <= _input.size) {
                extendedStatus.setPaperJam(ByteFlags(_input[4]).includes(ByteFlags.bit6))
                extendedStatus.setCutterError(ByteFlags(_input[4]).includes(ByteFlags.bit3))
                extendedStatus.setMaintenanceRequired(ByteFlags(_input[4]).includes(ByteFlags.bit2))
            }
            // 6
            if (6 <= _input.size) {
                extendedStatus.setPaperNearEnd(ByteFlags(_input[5]).includes(ByteFlags.bit5))
                setPaperEmpty(ByteFlags(_input[5]).includes(ByteFlags.bit3))
                setPaperNearEmpty(
                    ByteFlags(_input[5]).includes(ByteFlags.bit2) || ByteFlags(_input[5]).includes(
                        ByteFlags.bit1
                    )
                )
            }
            // 7
            if (7 <= _input.size) {
                extendedStatus.setPresenterPaperPresent(ByteFlags(_input[6]).includes(ByteFlags.bit1))
            }
            // 8
            if (8 <= _input.size) {
                // The buffer size uses the same five-bit packing as decodeFlagBits.
                extendedStatus.setBufferSize(
                    (ByteFlags(_input[7]).intersect(ByteFlags.bit6).bits.shr(2)) or
                            (ByteFlags(_input[7]).intersect(ByteFlags.bit5).bits.shr(2)) or
                            (ByteFlags(_input[7]).intersect(ByteFlags.bit3).bits.shr(1)) or
                            (ByteFlags(_input[7]).intersect(ByteFlags.bit2).bits.shr(1)) or
                            (ByteFlags(_input[7]).intersect(ByteFlags.bit1).bits.shr(1))
                )
            }
            // 10
            if (10 <= _input.size) {
                extendedStatus.setBlackMarkDetected(ByteFlags(_input[9]).includes(ByteFlags.bit6))
                extendedStatus.setPaperPresent(ByteFlags(_input[9]).includes(ByteFlags.bit5))
                extendedStatus.setDrawerOpen(ByteFlags(_input[9]).includes(ByteFlags.bit3))
                extendedStatus.setDrawerClosed(ByteFlags(_input[9]).includes(ByteFlags.bit2))
                extendedStatus.setCashDrawerOpen(ByteFlags(_input[9]).includes(ByteFlags.bit1))
            }
            // 11
            if (11 <= _input.size) {
                extendedStatus.setBluetoothConnected(ByteFlags(_input[10]).includes(ByteFlags.bit6))
                extendedStatus.setNetworkConnected(ByteFlags(_input[10]).includes(ByteFlags.bit5))
                extendedStatus.setBatteryLow(ByteFlags(_input[10]).includes(ByteFlags.bit3))
            }
            // 12
            if (12 <= _input.size) {
                // The paper width uses the same four-bit packing as the firmware version.
                extendedStatus.setPaperWidth(
                    (ByteFlags(_input[11]).intersect(ByteFlags.bit5).bits.shr(2)) or
                            (ByteFlags(_input[11]).intersect(ByteFlags.bit3).bits.shr(1)) or
                            (ByteFlags(_input[11]).intersect(ByteFlags.bit2).bits.shr(1)) or
                            (ByteFlags(_input[11]).intersect(ByteFlags.bit1).bits.shr(1))
                )
            }
            // 13
            if (13 <= _input.size) {
                // Bit 6 set selects ChannelMode.ByCommand and clear selects ByHand; setInputMode
                // below does the same with bit 3.
                extendedStatus.setOutputMode(
                    if ((ByteFlags(_input[12]).intersect(
                            ByteFlags.bit6
                        ).bits.shr(6) == 0x1)
                    ) ChannelMode.ByCommand else ChannelMode.ByHand
                )
                extendedStatus.setPrintingEnabled(ByteFlags(_input[12]).includes(ByteFlags.bit5))
                extendedStatus.setInputMode(
                    if ((ByteFlags(_input[12]).intersect(
                            ByteFlags.bit3
                        ).bits.shr(3) == 0x1)
                    ) ChannelMode.ByCommand else ChannelMode.ByHand
                )
                extendedStatus.setLowPowerMode(ByteFlags(_input[12]).includes(ByteFlags.bit2))
            }
            // 15
            if (15 <= _input.size) {
                extendedStatus.setPowerSupplyError(ByteFlags(_input[14]).includes(ByteFlags.bit6))
                extendedStatus.setRibbonEmpty(ByteFlags(_input[14]).includes(ByteFlags.bit5))
            }
            // 16
            if (16 <= _input.size) {
                extendedStatus.setTemperatureError(ByteFlags(_input[15]).includes(ByteFlags.bit6))
                extendedStatus.setVoltageError(ByteFlags(_input[15]).includes(ByteFlags.bit5))
                // Bits 3, 2 and 1 are combined and shifted down by one, giving a speed from 0 to
                // 7.
                extendedStatus.setPrintSpeed(
                    (ByteFlags(_input[15]).intersect(ByteFlags.bit3).bits or
                            ByteFlags(_input[15]).intersect(ByteFlags.bit2).bits or
                            ByteFlags(_input[15]).intersect(ByteFlags.bit1).bits
                            ).shr(1)
                )
            }
        }
    }
}
