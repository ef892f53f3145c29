package app.printing2

/**
 * Stop token shared between a worker loop and its owner; with a limit it also stops by itself once
 * that many milliseconds have passed since the limit was set.
 */
class ReceiveControl {
    @Volatile
    private var stopped = false

    @Volatile
    private var deadline = Long.MAX_VALUE

    fun reset() {
        stopped = false
        deadline = Long.MAX_VALUE
    }

    fun stop() {
        stopped = true
    }

    fun setLimit(limitMillis: Int) {
        // Counts from this call. A negative limit stops at once, and reset clears the deadline.
        deadline = System.currentTimeMillis() + limitMillis
    }

    /**
     * A limit of 500 set at t=1000 stops from t=1500 on, even if stop() is never called.
     */
    fun isStopped(): Boolean = stopped || deadline <= System.currentTimeMillis()
}
