package app.printing2

/**
 * Measures elapsed wall-clock time in milliseconds; start() and reset() both restart the count.
 */
class Stopwatch {
    private var startedAt = System.currentTimeMillis()

    fun start() {
        startedAt = System.currentTimeMillis()
    }

    fun reset() = start()

    fun elapsed(): Long = System.currentTimeMillis() - startedAt

    fun elapsedMillis(): Long = elapsed()
}
