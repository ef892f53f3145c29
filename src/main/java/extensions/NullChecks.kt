package extensions

fun Any?.isNull(): Boolean = this == null

fun Any?.isNotNull(): Boolean = this != null

fun String?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()

/**
 * Only null is replaced. An empty string or 0 stays as it is.
 */
fun <T> T?.orDefault(default: T): T = this ?: default

fun Boolean?.orFalse(): Boolean = this ?: false

/** The number the text holds, or 0 when it holds none. */
fun String?.toLongOrZero(): Long = this?.toLongOrNull() ?: 0L

/** An unknown size or count as 0. */
fun Long?.orZero(): Long = this ?: 0L

/**
 * Truncates toward zero: 2.9 gives 2 and -2.9 gives -2. NaN gives 0, and values past the Int range
 * clamp to its ends.
 */
fun Double?.toIntOrZero(): Int = this?.toInt() ?: 0
