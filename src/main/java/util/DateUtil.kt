package util

import java.util.Locale

object DateUtil {
    /** A file's size as shown: 512 B, 1.5 KB, 2.0 MB (unknown: 0 B). */
    @JvmStatic
    fun formatFileSize(size: Long?): String {
        val bytes = size ?: 0L
        return when {
            bytes < 1024 -> "$bytes B"
            // Example: 1536 bytes is 1.5 KB. Locale.US keeps the decimal point a dot.
            bytes < 1024 * 1024 -> String.format(Locale.US, "%.1f KB", bytes / 1024.0)
            else -> String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024))
        }
    }
}
