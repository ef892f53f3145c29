package app.printing2

/**
 * Measures elapsed wall-clock time in milliseconds; start() restarts the count.
 */
class Stopwatch {
    /**
     * Counting starts at construction, so elapsed() works without start().
     */
    private var startedAt = System.currentTimeMillis()

    fun start() {
        startedAt = System.currentTimeMillis()
    }

    fun elapsed(): Long = System.currentTimeMillis() - startedAt
}
