package util

/** The clock the chat code reads. */
object MagnificationParameter {
    fun currentTimeMillis(): Long = System.currentTimeMillis()
}
