/*
 * Runs a subclass's queue-consuming coroutine on a background scope, one run at a time. restart,
 * under a lock, waits for a stopped run to wind down. It then rejects a run that is still live,
 * calls onStart and marks the worker running. Next it resets the ReceiveControl queue and launches
 * processQueue, clearing the running flag when that returns. clearQueue stops the queue under the
 * same lock, so a stop never interleaves with a reset.
 */
package app.printing2

import app.log.ErrorReporter
import app.printer.ParameterException
import app.printer.StatusException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

abstract class AsyncWorker {
    private var running: Boolean = false
    protected var limitMillis: Int = -1

    private val job = SupervisorJob()
    protected val scope = CoroutineScope(Dispatchers.Default + job)

    private val lock = Object()
    private val queue = ReceiveControl()

    /**
     * Polls every 10 ms while hasPending holds; once the elapsed time reaches the timeout it logs
     * a ParameterException and throws it.
     */
    private fun awaitIdle(timeoutInMillis: Int) {
        val stopwatch = Stopwatch().apply {
            start()
        }
        while (hasPending()) {
            if (stopwatch.elapsed() >= timeoutInMillis) {
                ParameterException("Unknown error.").also {
                    ErrorReporter.createLogEntry(this).info {
                        ErrorReporter.errorMessage(it)
                    }
                    throw it
                }
            }
            Thread.sleep(10)
        }
    }

    protected fun isRunning(): Boolean {
        return running
    }

    protected fun setRunning(running: Boolean) {
        this.running = running
    }

    /**
     * True only while a run is marked active but its queue has already been stopped, meaning the
     * worker is still finishing.
     */
    protected fun hasPending(): Boolean {
        return running && queue.isStopped()
    }

    protected abstract fun onStart()

    protected fun restart() {
        synchronized(lock) {
            // A live run whose queue was never stopped makes hasPending false, so this returns at
            // once and the isRunning check below throws StatusException.
            awaitIdle(timeoutInMillis = 10_000)

            if (isRunning()) {
                StatusException("Already started.").also {
                    ErrorReporter.createLogEntry(this).info {
                        ErrorReporter.errorMessage(it)
                    }
                    throw it
                }
            }

            onStart()
            // Set before launching so a concurrent restart that gets the lock next already sees
            // the worker as running.
            setRunning(true)
            queue.run {
                reset()
                // A negative limitMillis means the queue is only reset, with no time limit.
                if (limitMillis >= 0) setLimit(limitMillis)
            }

            scope.launch {
                processQueue(queue)
                // The flag is cleared only after processQueue returns normally.
                setRunning(false)
            }
        }
    }

    protected fun clearQueue() {
        synchronized(lock) {
            queue.stop()
        }
    }

    protected abstract suspend fun processQueue(queue: ReceiveControl)
}
