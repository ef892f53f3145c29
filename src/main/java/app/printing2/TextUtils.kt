/*
 * Normalizes MAC strings and line breaks. A valid MAC loses its separators and is uppercased,
 * "aa:bb-cc:dd:ee:ff" becoming "AABBCCDDEEFF". null gives an empty string, and any other text is
 * returned unchanged.
 */
package app.printing2

import java.util.Locale

abstract class TextUtils {
    companion object {
        fun normalizeMac(mac: String?): String {
            if (mac == null) return ""

            return if (Validators.isMacAddress(mac)) {
                mac
                    .replace(":", "")
                    .replace("-", "")
                    .uppercase(Locale.ROOT)
            } else {
                return mac
            }
        }

        fun replaceLineBreaks(input: String, newValue: String): String {
            // "\r\n" is replaced first so a CRLF pair becomes one replacement rather than two:
            // "a\r\nb" with "|" gives "a|b".
            return arrayOf("\r\n", "\n", "\r").fold(input) { acc, lineBreak -> acc.replace(lineBreak, newValue) }
        }
    }
}
