/*
 * Reads a broadcast reply describing a printer's connection settings into a ConnectionInfo. parse
 * finds the record, takes its length from a pointer inside it, and passes the record's bytes to
 * four section readers in turn: header, network, names and details. Each section starts at an
 * offset stored near the record start and opens with a 2-byte size, and fields are read in fixed
 * order and width until that size is used up. Any exception in a section reader makes the whole
 * parse fail, and only a complete run replaces the stored info.
 */
package parser

import android.util.Range
import app.printer.info.ConnectionInfo
import app.printer.commands.BroadcastCommands
import app.printing2.ControlChar
import app.printing2.HexCodec
import app.printing2.TextUtils
import app.usb.util.removeChar
import app.usb.util.unsigned
import java.math.BigInteger

/**
 * Parses a "STR_BCAST" record into a ConnectionInfo. Offsets in the section parsers are relative
 * to the start of that marker. Multi-byte numbers are read with BigInteger, so they are big-endian
 * and signed: two bytes give -32768..32767. Only the port is read unsigned.
 */
internal class StreamRecordParser : Parser {

    companion object {
        /**
         * Sent in the broadcast request, while the version stored in ConnectionInfo is taken from
         * the reply instead.
         */
        private const val protocolVersion = "1.0.0"
    }

    /**
     * Null until the first successful parse, and getInfo throws until then.
     */
    private var info: ConnectionInfo? = null

    private fun setInfo(value: ConnectionInfo) {
        info = value
    }

    private fun parseNetwork(info: ConnectionInfo, stream: List<Byte>) {
        val fieldsInfoIndexLength = 2
        // The section start comes from record bytes 28..29. A negative or too-large offset, or any
        // read past the end, throws, and parse turns that into Failure.
        val fieldsInfoIndex = BigInteger(stream.toByteArray().copyOfRange(28, 30)).toInt()

        // fields counts the section's bytes including these two size bytes. A later field is read
        // only while the bytes consumed so far are fewer than fields, but the first field is read
        // whenever fields exceeds 2.
        val fields = BigInteger(stream.toByteArray().copyOfRange(fieldsInfoIndex, fieldsInfoIndex + fieldsInfoIndexLength)).toInt()
        if (fields <= fieldsInfoIndexLength) {
            return
        }

        var offset = fieldsInfoIndex + fieldsInfoIndexLength
        try {
            // Two bytes are read as text with NUL removed: "0" gives true, "1" gives false and any
            // other number gives null. Text that is not a number, or nothing left after NUL
            // removal, throws NumberFormatException and leaves the field unchanged. The same rule
            // holds for the three flags below.
            val dhcpEnabled = String(stream.toByteArray().copyOfRange(offset, offset + 2)).removeChar(ControlChar.NULL.code).toInt()
            info.dhcpEnabled = when (dhcpEnabled) {
                0 -> true
                1 -> false
                else -> null
            }
        } catch (_: NumberFormatException) {
        }

        offset += 2
        if (fields <= offset - fieldsInfoIndex) {
            return
        }
        // Four bytes become unsigned decimals joined by dots, so C0 A8 01 0A becomes 192.168.1.10.
        info.ipAddress =
            "${stream[offset].unsigned}.${stream[offset + 1].unsigned}.${stream[offset + 2].unsigned}.${stream[offset + 3].unsigned}"

        offset += 4
        if (fields <= offset - fieldsInfoIndex) {
            return
        }
        info.subnetMask =
            "${stream[offset].unsigned}.${stream[offset + 1].unsigned}.${stream[offset + 2].unsigned}.${stream[offset + 3].unsigned}"

        offset += 4
        if (fields <= offset - fieldsInfoIndex) {
            return
        }
        info.gateway =
            "${stream[offset].unsigned}.${stream[offset + 1].unsigned}.${stream[offset + 2].unsigned}.${stream[offset + 3].unsigned}"

        offset += 4
        if (fields <= offset - fieldsInfoIndex) {
            return
        }
        try {
            val proxyEnabled = String(stream.toByteArray().copyOfRange(offset, offset + 2)).removeChar(ControlChar.NULL.code).toInt()
            info.proxyEnabled = when (proxyEnabled) {
                0 -> true
                1 -> false
                else -> null
            }
        } catch (_: NumberFormatException) {
        }

        offset += 2
        if (fields <= offset - fieldsInfoIndex) {
            return
        }
        try {
            val secureEnabled = String(stream.toByteArray().copyOfRange(offset, offset + 2)).removeChar(ControlChar.NULL.code).toInt()
            info.secureEnabled = when (secureEnabled) {
                0 -> true
                1 -> false
                else -> null
            }
        } catch (_: NumberFormatException) {
        }

        offset += 2
        if (fields <= offset - fieldsInfoIndex) {
            return
        }
        try {
            val enabled = String(stream.toByteArray().copyOfRange(offset, offset + 2)).removeChar(ControlChar.NULL.code).toInt()
            info.isEnabled = when (enabled) {
                0 -> true
                1 -> false
                else -> null
            }
        } catch (_: NumberFormatException) {
        }
    }

    private fun parseNames(info: ConnectionInfo, stream: List<Byte>) {
        val fieldsInfoIndexLength = 2
        // The section start comes from record bytes 30..31, and every field here is fixed-width
        // text with NUL bytes removed.
        val fieldsInfoIndex = BigInteger(stream.toByteArray().copyOfRange(30, 32)).toInt()

        val fields =
            BigInteger(stream.toByteArray().copyOfRange(fieldsInfoIndex, fieldsInfoIndex + fieldsInfoIndexLength)).toInt()
        // A size of 2 or less means the section has no fields, so nothing is set.
        if (fields <= fieldsInfoIndexLength) {
            return
        }

        var offset = fieldsInfoIndex + fieldsInfoIndexLength
        info.ssid = String(stream.toByteArray().copyOfRange(offset, offset + 32)).removeChar(ControlChar.NULL.code)

        offset += 32
        if (fields <= offset - fieldsInfoIndex) {
            return
        }
        info.password = String(stream.toByteArray().copyOfRange(offset, offset + 32)).removeChar(ControlChar.NULL.code)

        offset += 32
        if (fields <= offset - fieldsInfoIndex) {
            return
        }
        info.encryption = String(stream.toByteArray().copyOfRange(offset, offset + 64)).removeChar(ControlChar.NULL.code)

        offset += 64
        if (fields <= offset - fieldsInfoIndex) {
            return
        }
        info.hostname = String(stream.toByteArray().copyOfRange(offset, offset + 32)).removeChar(ControlChar.NULL.code)
    }

    /**
     * The section offset comes from bytes 32..33. The fields are name (64), port (2, unsigned
     * big-endian), router (4), MAC bytes (32, kept raw), domain (64) and username (32).
     */
    private fun parseDetails(info: ConnectionInfo, stream: List<Byte>) {
        val fieldsInfoIndexLength = 2
        val fieldsInfoIndex = BigInteger(stream.toByteArray().copyOfRange(32, 34)).toInt()

        val fields =
            BigInteger(stream.toByteArray().copyOfRange(fieldsInfoIndex, fieldsInfoIndex + fieldsInfoIndexLength)).toInt()
        if (fields <= fieldsInfoIndexLength) {
            return
        }

        // Consumption is counted from the section start, so after name 66 bytes are used and port
        // is read only if fields exceeds 66.
        var offset = fieldsInfoIndex + fieldsInfoIndexLength
        info.name = String(stream.toByteArray().copyOfRange(offset, offset + 64)).removeChar(ControlChar.NULL.code)

        offset += 64
        if (fields <= offset - fieldsInfoIndex) {
            return
        }
        // Signum 1 makes BigInteger read the bytes as a positive number: 1F 90 gives 8080, and FF
        // FF gives 65535 rather than -1.
        info.port = BigInteger(1, stream.toByteArray().copyOfRange(offset, offset + fieldsInfoIndexLength)).toInt()

        offset += fieldsInfoIndexLength
        if (fields <= offset - fieldsInfoIndex) {
            return
        }
        info.router =
            "${stream[offset].unsigned}.${stream[offset + 1].unsigned}.${stream[offset + 2].unsigned}.${stream[offset + 3].unsigned}"

        offset += 4
        if (fields <= offset - fieldsInfoIndex) {
            return
        }
        info.macAddresses = stream.toByteArray().copyOfRange(offset, offset + 32).asList()

        offset += 32
        if (fields <= offset - fieldsInfoIndex) {
            return
        }
        info.domain = String(stream.toByteArray().copyOfRange(offset, offset + 64)).removeChar(ControlChar.NULL.code)

        offset += 64
        if (fields <= offset - fieldsInfoIndex) {
            return
        }
        info.username = String(stream.toByteArray().copyOfRange(offset, offset + 32)).removeChar(ControlChar.NULL.code)
    }

    private fun parseHeader(info: ConnectionInfo, stream: List<Byte>) {
        val fieldsInfoIndexLength = 2
        // The section start comes from record bytes 26..27. With fields 26, model (16 bytes) and
        // serialNumber (8) are read, and after serialNumber 26 bytes are consumed, so the check
        // returns before firmwareVersion.
        val fieldsInfoIndex = BigInteger(stream.toByteArray().copyOfRange(26, 28)).toInt()

        val fields =
            BigInteger(stream.toByteArray().copyOfRange(fieldsInfoIndex, fieldsInfoIndex + fieldsInfoIndexLength)).toInt()
        if (fields <= fieldsInfoIndexLength) {
            return
        }

        var offset = fieldsInfoIndex + fieldsInfoIndexLength
        info.model = String(stream.toByteArray().copyOfRange(offset, offset + 16)).removeChar(ControlChar.NULL.code)

        offset += 16
        if (fields <= offset - fieldsInfoIndex) {
            return
        }
        info.serialNumber =
            String(stream.toByteArray().copyOfRange(offset, offset + 8)).removeChar(ControlChar.NULL.code)

        offset += 8
        if (fields <= offset - fieldsInfoIndex) {
            return
        }
        info.firmwareVersion =
            String(stream.toByteArray().copyOfRange(offset, offset + 8)).removeChar(ControlChar.NULL.code)

        offset += 8
        if (fields <= offset - fieldsInfoIndex) {
            return
        }
        info.location = String(stream.toByteArray().copyOfRange(offset, offset + 8)).removeChar(ControlChar.NULL.code)

        try {
            // The offset moves past baudRate before the value is parsed, so a non-numeric value
            // leaves baudRate unset without shifting the fields after it.
            offset += 8
            if (fields <= offset - fieldsInfoIndex) {
                return
            }
            info.baudRate =
                String(stream.toByteArray().copyOfRange(offset, offset + 2)).removeChar(ControlChar.NULL.code).toInt()
        } catch (_: NumberFormatException) {
        }

        offset += 2
        if (fields <= offset - fieldsInfoIndex) {
            return
        }
        // Six bytes are turned into hex text and then passed through TextUtils.normalizeMac.
        info.address = HexCodec.toHex(stream.toByteArray().copyOfRange(offset, offset + 6))
        info.address = TextUtils.normalizeMac(info.address)

        // after the 6 address bytes, 4 bytes are skipped
        offset += 10
        if (fields <= offset - fieldsInfoIndex) {
            return
        }
        info.dnsServer =
            "${stream[offset].unsigned}.${stream[offset + 1].unsigned}.${stream[offset + 2].unsigned}.${stream[offset + 3].unsigned}"

        offset += 4
        if (fields <= offset - fieldsInfoIndex) {
            return
        }
        info.sessionId = String(stream.toByteArray().copyOfRange(offset, offset + 16)).removeChar(ControlChar.NULL.code)

        offset += 16
        if (fields <= offset - fieldsInfoIndex) {
            return
        }
        // Formatted like the IP fields, as four dotted decimals, and buildNumber below follows the
        // same rule.
        info.macAddress =
            "${stream[offset].unsigned}.${stream[offset + 1].unsigned}.${stream[offset + 2].unsigned}.${stream[offset + 3].unsigned}"

        offset += 4
        if (fields <= offset - fieldsInfoIndex) {
            return
        }
        info.buildNumber =
            "${stream[offset].unsigned}.${stream[offset + 1].unsigned}.${stream[offset + 2].unsigned}.${stream[offset + 3].unsigned}"
    }

    override fun requestData(): List<Byte> {
        return BroadcastCommands.buildBroadcast(protocolVersion).toList()
    }

    override fun parse(stream: List<Byte>, limit: Int): ParseResult {
        // Fewer than 302 bytes always gives Incomplete, even if a shorter record is already
        // present.
        if (limit < 302) {
            return ParseResult(ParseState.Incomplete)
        }

        // one character per byte, so string indices are byte indices
        val inputString = String(stream.toByteArray(), Charsets.US_ASCII)
        val header = "STR_BCAST"
        // A missing marker means the record has not arrived yet, so the result is Incomplete
        // rather than Failure.
        val headerIndex = inputString.indexOf(header)
        if (headerIndex == -1) {
            return ParseResult(ParseState.Incomplete)
        }
        // Matches "RS" followed by at least two dot-separated numbers anywhere in the decoded
        // stream, such as RS2.10.3, and substring(2) later stores 2.10.3.
        val versionRegex = Regex("RS[0-9]+(\\.[0-9]+)+")
        val matchResult = versionRegex.find(inputString) ?: return ParseResult(ParseState.Incomplete)
        val version = matchResult.value

        val offset = 24
        val fieldsInfoLength = 2
        if (limit < headerIndex + offset + fieldsInfoLength) {
            return ParseResult(ParseState.Incomplete)
        }
        // Record bytes 24..25 hold the record length, counted from the marker. For example, a
        // marker at 5 and a length of 400 give sequenceLength 405, so limit must reach 405 and the
        // result range is 5..405.
        val fieldsInfoIndex = BigInteger(stream.toByteArray().copyOfRange(headerIndex + offset, headerIndex + offset + fieldsInfoLength)).toInt()

        val sequenceLength = headerIndex + fieldsInfoIndex
        if (limit < sequenceLength) {
            return ParseResult(ParseState.Incomplete)
        }

        try {
            // A negative length makes sequenceLength fall below headerIndex, so copyOfRange throws
            // and the result is Failure.
            val extractedStream = stream.toByteArray().copyOfRange(headerIndex, sequenceLength).asList()
            val newInfo = ConnectionInfo()

            newInfo.protocolVersion = version.substring(2)
            parseHeader(newInfo, extractedStream)
            parseNetwork(newInfo, extractedStream)
            parseNames(newInfo, extractedStream)
            parseDetails(newInfo, extractedStream)
            setInfo(newInfo)

        } catch (_: Exception) {
            return ParseResult(ParseState.Failure)
        }

        // The range starts at the marker, so bytes before it are not counted as consumed.
        return ParseResult(ParseState.Success, Range(headerIndex, sequenceLength))
    }

    /**
     * Throws until a parse has returned Success.
     */
    fun getInfo(): ConnectionInfo {
        return this.info ?: throw IllegalStateException("Parse is not succeeded.")
    }
}
