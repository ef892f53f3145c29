/*
 * Finds a seven-byte header (ESC, GS, 0x29, 0x49, 0x01, 0x00, 0x31), takes the UTF-8 text up to an
 * LF NUL pair, and splits that text into comma-separated entries keyed by prefix. Bluetooth and
 * MAC values must pass Validators.isMacAddress and are then normalised, otherwise they are stored
 * as null. getAddress reads the map built by the last successful parse and throws before one
 * exists.
 */
package parser

import android.util.Range
import app.printer.commands.QrCodeCommands
import app.printing2.ControlChar
import app.printing2.TextUtils
import app.printing2.Validators

class DeviceInfoParser : Parser {
    companion object {
        /**
         * An entry that starts with none of these prefixes is ignored.
         */
        private val addressPrefixes = mapOf(
            "BtAdS=" to AddressType.BluetoothAddress,
            "LaNmA=" to AddressType.MacAddress,
            "UsSrN=" to AddressType.UsbSerialNumber
        )

        /**
         * Only Bluetooth and MAC addresses are validated; the USB serial number passes through as
         * written.
         */
        private fun convert(addressType: AddressType, addressStr: String): String? {
            return when (addressType) {
                AddressType.BluetoothAddress,
                AddressType.MacAddress -> {
                    return validateAndConvert(addressStr)
                }
                else -> {
                    addressStr
                }
            }
        }

        private fun validateAndConvert(addressStr: String): String? {
            return if (Validators.isMacAddress(addressStr)) {
                TextUtils.normalizeMac(addressStr)
            } else {
                null
            }
        }
    }

    override val patterns: List<List<Byte>> = listOf(QrCodeCommands.qrCodeSetup())

    private var addresses: Map<AddressType, String?>? = null

    fun getAddress(type: AddressType): String? {
        val addresses = addresses ?: throw IllegalStateException("Parse is not succeeded.")
        // Null comes back both for a type absent from the text and for an address that failed
        // validation.
        if (!addresses.containsKey(type)) return null

        return addresses[type]
    }

    override fun parse(data: List<Byte>, size: Int): ParseResult {
        if (size < 9) return ParseResult(ParseState.Incomplete)

        var strSource: String? = null
        var start = 0
        var end = 0

        // The bound size - 9 leaves room for the seven header bytes plus the closing LF and NUL.
        for (i in 0..(size - 9)) {
            val j = i + 1

            if (data[i] == ControlChar.ESC.code && data[j] == ControlChar.GS.code && data[i + 2] == 0x29.toByte() && data[i + 3] == 0x49.toByte() && data[i + 4] == 0x01.toByte() && data[i + 5] == 0x00.toByte() && data[i + 6] == 0x31.toByte()) {
                val k = i + 7

                if (k < size) {
                    start = i

                    var x = k

                    // Example: a header at 0 and the text "UsSrN=A1" at 7..14, then LF at 15 and
                    // NUL at 16, give x = 16, the text copyOfRange(7, 15) and Range(0, 17).
                    while (x < size) {
                        if (data[x - 1] == ControlChar.LF.code && data[x] == ControlChar.NULL.code) {
                            end = x
                            strSource = data.toByteArray().copyOfRange(k, x - 1).toString(Charsets.UTF_8)
                            break
                        }

                        x++
                    }
                }
            }

            // A header with no LF NUL after it yet does not stop the scan; later offsets are
            // tried, and the scan ends in Incomplete.
            if (strSource != null) break
        }

        if (strSource == null) return ParseResult(ParseState.Incomplete)

        val result = mutableMapOf<AddressType, String?>()

        // Comma-separated entries, each starting with a known prefix
        for (addressStr in strSource.split(',')) {
            for ((key, addressType) in addressPrefixes) {
                if (addressStr.startsWith(key)) {
                    val extractedAddress = addressStr.substring(key.length)
                    // A repeated prefix overwrites the earlier value; break stops at the first
                    // prefix that matches.
                    result[addressType] = convert(addressType, extractedAddress)
                    break
                }
            }
        }

        // The stored map is replaced only here, on success.
        addresses = result

        // start is the first header byte and end + 1 equals x + 1, so the range covers the header,
        // the text, the LF and the NUL.
        return ParseResult(ParseState.Success, Range(start, end + 1))
    }
}
