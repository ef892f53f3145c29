/*
 * Regex checks that all return false for null and otherwise require the whole string to match.
 */
package app.printing2

/**
 * Format validators for addresses and version strings.
 */
abstract class Validators {
    companion object {
        fun isIpv4(s: String?): Boolean {
            if (s == null) return false

            val octetRegex = "(([1-9]?[0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])[.]){3}([1-9]?[0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])"
            val exactMatch = "^$octetRegex$"
            return exactMatch.toRegex().matches(s)
        }

        fun isMacAddress(s: String?): Boolean {
            if (s == null) return false

            // Six hex pairs, each separator an optional ':' or '-', so "AABBCCDDEEFF" and mixed
            // separators both pass.
            return s.matches(Regex("^([0-9A-Fa-f]{2}[:-]?){5}[0-9A-Fa-f]{2}\$"))
        }

        fun isVersion(s: String?): Boolean {
            if (s == null) return false

            // At least two numeric parts are required: "1.0" passes, "1" and "1." fail.
            return s.matches(Regex("^[0-9]+(\\.[0-9]+)+$"))
        }
    }
}
