package app.printing2

/**
 * Flattens an information object into name/text pairs: each field that holds a value.
 */
abstract class ReservedParameters {
    companion object {
        /**
         * Null fields are dropped before formatting, so no entry holds a null.
         */
        fun of(info: Any): Map<String, String> =
            ValueFormatter.toFieldMap(info).filterValues { it != null }.mapValues { ValueFormatter.formatValue(it.value) }
    }
}
