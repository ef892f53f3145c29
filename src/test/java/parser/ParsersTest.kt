/*
 * Feeds byte lists to the printer reply parsers and checks the ParseResult each returns. Success
 * comes with the Range of bytes consumed, Incomplete means the buffer ended early, and Failure is
 * the third state. After a Success the test reads decoded values back from the same parser object,
 * so a parser holds the last frame's results until its next parse.
 */
package parser

import android.util.Range
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParsersTest {
    /**
     * Int to Byte truncates, so values from 0x80 up become negative bytes.
     */
    private fun bytes(vararg values: Int) = values.map { it.toByte() }
    private fun text(s: String) = s.toByteArray().toList()

    @Test
    fun starStatusFrame() {
        // 9-byte frame: cover open and offline, paper empty, ETB counter 1
        val frame = bytes(0x23, 0x04, 0x28, 0, 0, 0x08, 0, 0x02, 0)
        val parser = StarFrameParser()
        assertEquals(ParseResult(ParseState.Success, Range(0, 9)), parser.parse(frame, frame.size))
        val status = parser.getResult()
        assertEquals(
            "hasError : true, coverOpen : true, drawerOpenCloseSignal : false, paperEmpty : true, paperNearEmpty : false",
            status.toString(),
        )
        assertEquals(1, status.extendedStatus.bufferSize)
        // Cut after five of its nine bytes the frame is Incomplete, while a buffer that doesn't
        // start with 0x23 fails outright.
        assertEquals(ParseState.Incomplete, StarFrameParser().parse(frame.take(5), 5).state)
        assertEquals(ParseState.Failure, StarFrameParser().parse(bytes(0x10, 0, 0, 0), 4).state)
        // extended: size 5, then the field list marker 0x3A 0x42, one field byte
        val extended = bytes(0x23, 0x84, 0x28, 0, 0, 0x08, 0, 0x02, 0, 0, 5, 0x3A, 0x42, 0, 1, 0x41)
        // The same parser object is reused: this frame is 16 bytes long, and its field list yields
        // the single byte 0x41.
        assertEquals(ParseResult(ParseState.Success, Range(0, 16)), parser.parse(extended, extended.size))
        assertEquals(bytes(0x41), parser.getFields())
        // Parsing the plain nine-byte frame again clears the fields left by the extended one.
        parser.parse(frame, frame.size)
        assertEquals(emptyList<Byte>(), parser.getFields())
        // With acceptsPartial false, one noise byte before the frame still gives Success, and the
        // Range runs from 0 to 10, taking in the skipped byte.
        val afterNoise = object : VariableFrameParser() { override fun acceptsPartial() = false }
        assertEquals(ParseResult(ParseState.Success, Range(0, 10)), afterNoise.parse(bytes(0xFF) + frame, 10))
    }

    @Test
    fun fourByteStatusFrameAfterNoise() {
        val data = bytes(0xFF, 0x18, 0x00, 0x0C, 0x00)
        val parser = FourByteFrameParser()
        // The 0xFF in front is skipped, so the four-byte frame is found from 1 to 5.
        assertEquals(ParseResult(ParseState.Success, Range(1, 5)), parser.parse(data, data.size))
        assertEquals(
            "hasError : true, coverOpen : false, drawerOpenCloseSignal : false, paperEmpty : true, paperNearEmpty : false",
            parser.getResult().toString(),
        )
        assertEquals(ParseState.Incomplete, FourByteFrameParser().parse(data.take(3), 3).state)
        // Four bytes are not always enough: with 0x80 as the second byte the result is still
        // Incomplete.
        assertEquals(ParseState.Incomplete, FourByteFrameParser().parse(bytes(0x18, 0x80, 0, 0), 4).state)
    }

    @Test
    fun escPosStatusWithEscapeRecord() {
        val data = bytes(0x1B, 0x1D, 0x03, 0x01, 0, 0, 7, 0) + bytes(0x12, 0x12, 0x12, 0x12)
        val parser = CompositeParser()
        // The eight-byte status and the four 0x12 bytes after it are consumed together, 12 bytes
        // in all.
        assertEquals(ParseResult(ParseState.Success, Range(0, 12)), parser.parse(data, data.size))
        val result = parser.buildResult()
        assertEquals(false, result.hasError)
        assertEquals(7, result.extendedStatus.position)
        assertEquals(ParseState.Incomplete, CompositeParser().parse(data.take(10), 10).state)
        // The four 0x12 bytes after a single zero byte also parse on their own, with the Range
        // starting at 0 and taking in the zero.
        assertEquals(ParseResult(ParseState.Success, Range(0, 5)), CompositeParser().parse(bytes(0) + data.drop(8), 5))
    }

    @Test
    fun statusLoopFrames() {
        val status = StatusFrameParser()
        assertEquals(ParseResult(ParseState.Success, Range(1, 6)), status.parse(bytes(0, 0x1B, 0x1E, 0x42, 0x31, 0x02), 6))
        assertEquals(true, status.getSecondFlag())
        assertEquals(ParseState.Incomplete, StatusFrameParser().parse(bytes(0x1B, 0x1E, 0x42, 0x31), 4).state)

        val data = DataFrameParser()
        // Bytes 4 and 5 hold the payload length 2, low byte first, so 8 bytes complete the frame
        // and 7 leave it Incomplete.
        val frame = bytes(0x1B, 0x1D, 0x42, 0x32, 2, 0, 0x41, 0x42)
        assertEquals(ParseResult(ParseState.Success, Range(0, 8)), data.parse(frame, frame.size))
        assertEquals(text("AB"), data.getPayload())
        assertEquals(ParseState.Incomplete, DataFrameParser().parse(frame.take(7), 7).state)
    }

    /** A discovery reply: marker, length and section offsets, then the sections at those offsets. */
    private fun record(headerOffset: Int = 40): List<Byte> {
        val record = ByteArray(400)
        fun put(at: Int, vararg values: Int) = values.forEachIndexed { i, v -> record[at + i] = v.toByte() }
        fun put(at: Int, s: String) = s.toByteArray().copyInto(record, at)
        put(0, "STR_BCAST")
        put(16, "RS1.0.0")
        // Bytes 24 and 25 hold the record length, 0x0190 = 400, which matches the array size; the
        // four two-byte offsets that follow are headerOffset, 130, 160 and 0x014A = 330.
        put(24, 0x01, 0x90, headerOffset shr 8, headerOffset and 0xFF, 0, 130, 0, 160, 0x01, 0x4A)
        // The section at headerOffset 40 holds the model text, and the six bytes at 84 come back
        // hex-encoded as the identifier.
        put(40, 0, 82)
        put(42, "TSP143IIILAN")
        put(84, 0x00, 0x11, 0x62, 0x0A, 0x0B, 0x0C)
        // The section at 130 holds the text "0" and the bytes 127, 0, 0, 1, which getHost returns
        // as 127.0.0.1.
        put(130, 0, 22)
        put(132, "0")
        put(134, 127, 0, 0, 1)
        put(330, 0, 66)
        put(332, "TSP143IIILAN (STR_T-001)")
        return record.toList()
    }

    @Test
    fun discoveryRecord() {
        val record = record()
        val parser = StreamRecordParser()
        assertEquals(ParseResult(ParseState.Success, Range(0, 400)), parser.parse(record, record.size))
        val info = parser.getInfo()
        assertEquals("1.0.0", info.protocolVersion)
        assertEquals("TSP143IIILAN", info.model)
        assertEquals("0011620A0B0C", info.identifier)
        assertEquals("127.0.0.1", info.getHost())
        assertEquals(true, info.dhcpEnabled)
        assertEquals("TSP143IIILAN (STR_T-001)", info.name)
        assertEquals(ParseState.Incomplete, StreamRecordParser().parse(record.take(350), 350).state)
        // With the header offset moved to 399, the same 400 bytes fail.
        assertEquals(ParseState.Failure, StreamRecordParser().parse(record(headerOffset = 399), 400).state)
        // The marker begins at 300, but only 23 record bytes follow, stopping before the length
        // field, so the parser waits for more.
        val late = ByteArray(300).toList() + record.take(23)
        assertEquals(ParseState.Incomplete, StreamRecordParser().parse(late, late.size).state)
        // Setting the top bit turns the length field into 0x8090, which is negative when read as
        // signed, and the record fails.
        val negativeLength = record.toMutableList().apply { this[24] = 0x80.toByte() }
        assertEquals(ParseState.Failure, StreamRecordParser().parse(negativeLength, 400).state)
    }

    @Test
    fun versionReply() {
        val reply = bytes(0x1B, 0x23, 0x2A, 0x2C) + text("mC-Print3 Ver2.1") + bytes(0x0A, 0)
        val parser = VersionFrameParser()
        assertEquals(ParseResult(ParseState.Success, Range(0, reply.size)), parser.parse(reply, reply.size))
        // getPrimary gives the text before " Ver2.1", and the same layout naming "XYZ" fails.
        assertEquals("mC-Print3", parser.getPrimary())
        assertEquals(ParseState.Incomplete, VersionFrameParser().parse(reply.dropLast(1), reply.size - 1).state)
        val unknown = bytes(0x1B, 0x23, 0x2A, 0x2C) + text("XYZ Ver1.0") + bytes(0x0A, 0)
        assertEquals(ParseState.Failure, VersionFrameParser().parse(unknown, unknown.size).state)
    }

    @Test
    fun deviceInfoReply() {
        val header = bytes(0x1B, 0x1D, 0x29, 0x49, 0x01, 0x00, 0x31)
        val reply = header + text("BtAdS=00:11:62:aa:bb:cc,LaNmA=zz,UsSrN=2580123") + bytes(0x0A, 0)
        val parser = DeviceInfoParser()
        assertEquals(ParseResult(ParseState.Success, Range(0, reply.size)), parser.parse(reply, reply.size))
        // The BtAdS value comes back upper-cased and without colons, MacAddress gives null for
        // this reply, and UsSrN gives the serial.
        assertEquals("001162AABBCC", parser.getAddress(AddressType.BluetoothAddress))
        assertNull(parser.getAddress(AddressType.MacAddress))
        assertEquals("2580123", parser.getAddress(AddressType.UsbSerialNumber))
        assertEquals(ParseState.Incomplete, DeviceInfoParser().parse(reply.dropLast(2), reply.size - 2).state)
    }
}
