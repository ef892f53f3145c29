/*
 * Runs a polling loop that, every 500 ms until stopped, takes the shared mutex and performs one
 * exchange with the printer port. Each exchange gathers the non-null handlers and fetches status
 * for them if any has pending work. It then writes their combined messages and reads until every
 * handler accepts the accumulated response or TIMEOUT_MILLIS passes. setModel and setListener
 * rebuild the handlers through HandlerFactory, and transport must be set before the loop starts.
 * An SdkException from the port is reported to the listener and errorCallback and clears the
 * queue.
 */
package app.sync

import app.log.ErrorReporter
import app.printer.DiscoveryListener
import app.printer.PrinterModel
import app.printer.SdkException
import app.printing2.AsyncWorker
import app.printing2.ReceiveControl
import app.printing2.Stopwatch
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import printer.emulation.PrinterPort

class SyncSession(private val mutex: Mutex) : AsyncWorker() {
    companion object {
        const val TIMEOUT_MILLIS = 10_000
    }

    var transport: PrinterPort? = null

    private var listener: DiscoveryListener? = null

    private var timeoutHandler: ResultHandler? = null
    private var errorHandler: ResultHandler? = null
    private var retryHandler: ResultHandler? = null
    private var statusHandler: ResultHandler? = null

    var errorCallback: ErrorCallback? = null

    private var model: PrinterModel = PrinterModel.Unknown

    private fun onLateError(error: SdkException) {
        // do nothing
    }

    private fun onEarlyError(error: SdkException) {
        // do nothing
    }

    private fun onPrepareError(error: SdkException) {
        // do nothing
    }

    private fun notifyError(error: SdkException) {
        if (listener != null) {
            ErrorReporter.createLogEntry(this).info {
                ErrorReporter.parameterMessage()
            }
        }

        listener?.onError(error)
    }

    private fun collectHandlers(): List<ResultHandler> {
        val handlers = ArrayList<ResultHandler?>()

        handlers.add(timeoutHandler)
        handlers.add(errorHandler)
        handlers.add(retryHandler)
        handlers.add(statusHandler)

        // The order is fixed as timeout, error, retry, status, and absent handlers are dropped;
        // under the current factory rules at most the retry handler remains.
        return handlers.filterNotNull()
    }

    private fun processQueue(port: PrinterPort, timeout: Int) {
        val timer = Stopwatch()
        timer.start()

        val handlers = collectHandlers()
        if (handlers.isEmpty()) {
            return
        }

        var available = false
        val queue = ArrayList<Byte>()

        for (handler in handlers) {
            // One handler reporting pending work is enough to fetch status for all of them.
            available = available or handler.hasPendingWork()

            queue.addAll(handler.getMessages())
        }

        try {
            port.clear()

            if (available) {
                // Each port call gets only what is left of the budget, for example 10000 minus 300
                // elapsed gives 9700.
                val status = port.fetchStatus(timeout - timer.elapsed().toInt())

                for (handler in handlers) {
                    // The exchange stops midway when isRunning is false or hasPending is true, and
                    // the remaining handlers are not served.
                    if (!isRunning() || hasPending()) {
                        return
                    }

                    handler.onStatus(status)
                }
            }

            if (queue.isNotEmpty()) {
                port.write(queue, timeout - timer.elapsed().toInt())

                // Bytes accumulate across reads, so each handler parses the whole response
                // received so far, not just the newest chunk.
                val data = ArrayList<Byte>()
                val pending = ArrayList<ResultHandler>()
                pending.addAll(handlers)

                while (true) {
                    data.addAll(port.read(1024))

                    // Iterating over a copy allows finished handlers to be removed from pending
                    // inside the loop.
                    for (handler in pending.toTypedArray()) {
                        if (!isRunning() || hasPending()) {
                            return
                        }

                        if (handler.handleResponse(data)) {
                            pending.remove(handler)
                        }
                    }

                    // The timeout is checked once per read, after every pending handler has
                    // parsed.
                    if (pending.size == 0 || timeout < timer.elapsed()) {
                        break
                    }
                }
            }
        } catch (error: SdkException) {
            onEarlyError(error)
            onLateError(error)
            notifyError(error)
            onPrepareError(error)

            errorCallback?.onError(error)

            clearQueue()
        }
    }

    fun resumeLoop() {
        restart()
    }

    fun pauseLoop() {
        clearQueue()
    }

    override suspend fun processQueue(control: ReceiveControl) {
        // Without a transport the loop fails at once with IllegalStateException.
        val port = transport ?: throw IllegalStateException()
        val timeout = TIMEOUT_MILLIS

        while (!control.isStopped()) {
            // The mutex is held for a whole exchange and released in finally even when the
            // exchange throws, so other users of the same Mutex cannot interleave with it.
            mutex.lock()

            try {
                processQueue(port, timeout)
            } finally {
                mutex.unlock()
            }

            delay(500)
        }
    }

    override fun onStart() = Unit

    fun setListener(listener: DiscoveryListener?) {
        this.listener = listener
        // Uses the current model; calling setModel later rebuilds this handler.
        this.retryHandler = HandlerFactory.createRetryHandler(listener, model)
    }

    fun setModel(model: PrinterModel) {
        this.model = model
        this.timeoutHandler = HandlerFactory.createTimeoutHandler(null, model)
        this.errorHandler = HandlerFactory.createErrorHandler(null, this.model)
        this.retryHandler = HandlerFactory.createRetryHandler(listener, this.model)
        this.statusHandler = HandlerFactory.createStatusHandler(null, this.model)
    }
}
