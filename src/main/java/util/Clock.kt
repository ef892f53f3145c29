package util

/** The clock the chat code reads. */
object Clock {
    /**
     * The one place the chat code reads the time from, in milliseconds since the epoch.
     */
    fun currentTimeMillis(): Long = System.currentTimeMillis()
}
