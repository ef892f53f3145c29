package app.usb.util

/**
 * A utility function to remove elements from a mutable list within a given range.
 *
 * @param start The starting index (inclusive) of the range to remove.
 * @param end The ending index (exclusive) of the range to remove.
 */
fun <T> MutableList<T>.removeRange(start: Int, end: Int) {
    // Get a sub-list view. Clearing this sub-list will modify the original list.
    this.subList(start, end).clear()
}
