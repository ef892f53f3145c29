/*
 * Renders bytes as uppercase hex, two digits per byte, so 0x0A, 0xFF gives "0AFF".
 */
package app.printing2

internal abstract class HexCodec {
    companion object {
        fun toHex(bytes: ByteArray): String {
            val result = StringBuilder()
            for (b in bytes) {
                result.append(String.format("%02X", b))
            }
            return result.toString()
        }
    }
}
