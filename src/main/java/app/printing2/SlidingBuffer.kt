/*
 * A bounded list with a read offset. Appends evict the oldest items once capacity would be
 * exceeded. take consumes by advancing the offset, so consumed items stay in the list until
 * evicted or cleared. Mutators hold bufferLock and then listLock, in that order throughout, and
 * plain reads hold only listLock. Nested calls such as take calling peek work because these
 * monitors are reentrant.
 */
package app.printing2

import android.util.Range
import app.usb.util.removeRange

internal class SlidingBuffer<T>(val capacity: Int = 65_535) {
    private var offset = 0
    private val bufferLock = Object()
    private val listLock = Object()
    private val items = mutableListOf<T>()

    // Drops the given items and moves the read offset so it keeps pointing at the same unread item.
    private fun evictRange(range: Range<Int>) {
        synchronized(bufferLock) {
            synchronized(listLock) {
                items.removeRange(range.lower, range.upper)

                // With offset 4, evicting 0 until 3 moves it to 1; evicting 0 until 6 swallows the
                // offset item, so it lands on the first survivor, 0.
                if (range.lower <= offset && offset < range.upper) {
                    offset = range.lower
                } else if (range.upper - 1 < offset) {
                    offset -= range.upper - range.lower
                }
            }
        }
    }

    fun peek(count: Int): Collection<T> = synchronized(listLock) {
        // Returns at most count unread items without consuming them: with 3 unread, peek(5) gives
        // 3 and peek(0) an empty list.
        val available = items.size - offset
        val validCount = if (available < count) available else count
        if (validCount == 0) {
            listOf()
        } else {
            items.slice(offset until (offset + validCount))
        }
    }

    fun clear() {
        synchronized(bufferLock) {
            synchronized(listLock) {
                items.clear()
                offset = 0
            }
        }
    }

    fun removeRange(range: Range<Int>) {
        synchronized(bufferLock) {
            synchronized(listLock) {
                // Positions are relative to the read offset and the offset itself is not moved, so
                // this deletes unread items in place.
                items.removeRange(
                    start = offset + range.lower,
                    end = offset + range.upper,
                )
            }
        }
    }

    fun add(element: T) {
        addAll(listOf(element))
    }

    fun addAll(elements: Collection<T>) {
        synchronized(bufferLock) {
            synchronized(listLock) {
                // Capacity 5 holding 4 items, adding 3: evicts 0 until 2 so the list ends at
                // exactly 5.
                if (capacity < items.size + elements.size) {
                    evictRange(Range(0, items.size + elements.size - capacity))
                }
                items.addAll(elements)
            }
        }
    }

    fun peekAll(): Collection<T> {
        return synchronized(listLock) {
            // items.size is never below the unread count, so this returns every unread item.
            peek(items.size)
        }
    }

    fun take(count: Int): Collection<T> = synchronized(bufferLock) {
        synchronized(listLock) {
            val extracted = peek(count)
            offset += extracted.size
            extracted
        }
    }

    fun sliceRange(range: Range<Int>): Collection<T> {
        // Indices count from the first unread item, matching removeRange.
        return peekAll().toList().subList(range.lower, range.upper)
    }

    fun available(): Int = synchronized(listLock) {
        items.size - offset
    }

    fun takeRange(range: Range<Int>): Collection<T> = synchronized(bufferLock) {
        synchronized(listLock) {
            // Copies and then deletes under both locks, so no append can shift items in between;
            // with offset 2, the range 1 until 3 takes list positions 3 and 4.
            val taken = sliceRange(range)
            removeRange(range)
            taken
        }
    }
}
