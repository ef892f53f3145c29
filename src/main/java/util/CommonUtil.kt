package util

/** Reads of the values the chat's broadcasts carry. */
object CommonUtil {
    /** A value that is there: not null, and not empty when it is text. */
    @JvmStatic
    fun isNotEmpty(value: Any?): Boolean = value != null && (value !is CharSequence || value.isNotEmpty())

    /** The number the text holds, or 0. */
    @JvmStatic
    fun toLong(text: String?): Long = text?.toLongOrNull() ?: 0L

    /**
     * Text that is not a whole Int, such as "12.5" or "99999999999", gives 0.
     */
    @JvmStatic
    fun toInt(text: String?): Int = text?.toIntOrNull() ?: 0
}
