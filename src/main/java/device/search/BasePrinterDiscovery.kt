/*
 * Base for printer discovery: subclasses supply startScanning and discover, and this class turns
 * their raw callbacks into deduplicated reports for the registered listener. On start,
 * startScanning runs and then the buffer of seen devices is cleared. processQueue then runs
 * discover with an internal listener. That listener drops any printer whose connection identifier
 * is already buffered, or that arrives after the receive control is stopped. It posts found and
 * stopped reports to the main dispatcher. One lock guards both the buffer's check-and-add and the
 * queue clearing in stop.
 */
package device.search

import android.content.Context
import app.printer.PrinterDiscoverer
import app.printer.PrinterSession
import app.printing2.AsyncWorker
import app.printing2.ReceiveControl
import app.printing2.SlidingBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.log.ErrorReporter

abstract class BasePrinterDiscovery(val context: Context) : AsyncWorker(), PrinterDiscoverer {
    private var listener: PrinterDiscoverer.Listener? = null
    private val devices = SlidingBuffer<PrinterSession>()
    private val lock = Any()

    /**
     * The time limit set through setLimit, in milliseconds.
     */
    open val limit: Int
        get() = limitMillis

    open fun currentListener(): PrinterDiscoverer.Listener? {
        return listener
    }

    override fun setLimit(limit: Int) {
        limitMillis = limit
    }

    override fun setListener(listener: PrinterDiscoverer.Listener?) {
        this.listener = listener
    }

    /**
     * If startScanning throws, the clear below is skipped; otherwise each start empties the
     * seen-device buffer, so printers found in an earlier run can be reported again.
     */
    override fun onStart() {
        startScanning()
        devices.clear()
    }

    protected override suspend fun processQueue(receive: ReceiveControl) {
        discover(object : PrinterDiscoverer.Listener {
            override fun onDeviceFound(printer: PrinterSession) {
                // The duplicate check and the add share one lock, so two callbacks carrying the
                // same identifier on different threads cannot both pass the check.
                synchronized(lock) {
                    if (isKnownDevice(printer) || receive.isStopped()) {
                        return
                    }
                    devices.add(printer)
                    // The listener is reached through a coroutine on the main dispatcher, so the
                    // report is delivered asynchronously, after this lock has been released.
                    scope.launch { withContext(Dispatchers.Main) { reportDevice(printer) } }
                }
            }

            override fun onStopped() {
                scope.launch { withContext(Dispatchers.Main) { notifyStopped() } }
            }
        }, receive)
    }

    private fun snapshotDevices(): Collection<PrinterSession> {
        return devices.peekAll()
    }

    /**
     * Matches on connectionSettings.identifier alone, so two sessions with the same identifier but
     * different printer details count as one device.
     */
    private fun isKnownDevice(printer: PrinterSession): Boolean {
        for (session in snapshotDevices()) {
            if (session.connectionSettings.identifier == printer.connectionSettings.identifier) {
                return true
            }
        }
        return false
    }

    /**
     * Report that the listener has received all its callbacks.
     */
    private fun notifyStopped() {
        // Logging happens only when a listener is set; the call below is skipped on null in the
        // same way.
        if (currentListener() != null) {
            ErrorReporter.createLogEntry(this).info { ErrorReporter.parameterMessage() }
        }
        currentListener()?.onStopped()
    }

    override fun stop() {
        ErrorReporter.createLogEntry(this).info { ErrorReporter.parameterMessage() }
        // Holding the lock keeps clearQueue from interleaving with a device being checked and
        // buffered in onDeviceFound.
        synchronized(lock) {
            clearQueue()
        }
    }

    override fun start() {
        ErrorReporter.createLogEntry(this).info { ErrorReporter.parameterMessage() }
        restart()
    }

    abstract suspend fun discover(
        listener: PrinterDiscoverer.Listener?,
        receive: ReceiveControl?
    )

    abstract fun startScanning()

    private fun reportDevice(printer: PrinterSession) {
        if (currentListener() != null) {
            ErrorReporter.createLogEntry(this).info { ErrorReporter.parameterMessage(printer) }
        }
        currentListener()?.onDeviceFound(printer)
    }

    companion object {
        fun isDefinedByStar(value: String?): Boolean {
            // Returns true only for this exact marker string; a null value is compared as the
            // empty string and so yields false.
            return "FirstFoundDevice__DefinedByStar".compareTo(value ?: "") == 0
        }
    }
}
