/*
 * Runs several discoverers as one and forwards every device they find to this discovery's
 * listener. It reports stop only after all of them have reported stopped. discover starts each
 * discoverer with a wrapper listener and this instance's limit, moving it from the active list to
 * a waiting list once start returns. Discoverers whose start throws are retried every 10 ms until
 * they start or the receive control stops. Each wrapper removes its discoverer from the waiting
 * list when it reports stopped, and the second loop polls until that list is empty.
 */
package device.search

import android.content.Context
import app.printer.PrinterDiscoverer
import app.printer.PrinterSession
import app.printing2.ReceiveControl
import kotlinx.coroutines.delay

/// Searches for printers using a list of discoverers.
class MultiPrinterDiscovery(
    // The discoverers to use.
    private val managers: List<PrinterDiscoverer>, context: Context
) : BasePrinterDiscovery(context) {
    private val lock = Any()

    override fun startScanning() {
        for (manager in this.managers) {
            if (manager is BasePrinterDiscovery) {
                manager.startScanning()
            }
        }
    }

    override suspend fun discover(
        listener: PrinterDiscoverer.Listener?,
        receive: ReceiveControl?
    ) {
        val activeManagers: MutableList<PrinterDiscoverer> =
            ArrayList<PrinterDiscoverer>(this.managers)
        val deadManagers: MutableList<PrinterDiscoverer> = ArrayList<PrinterDiscoverer>()

        while (!receive!!.isStopped()) {
            for (manager in activeManagers.toList()) {
                // A fresh wrapper is set on every attempt, tying this manager's stop report to
                // removal from deadManagers.
                manager.setListener(ManagerListenerWrapper(listener, manager, deadManagers))
                manager.setLimit(limit)
                try {
                    // A manager whose start throws stays active and is retried after the next 10 ms
                    // pause.
                    manager.start()
                    // From here the manager stays in deadManagers until its wrapper's onStopped
                    // removes it under the same lock.
                    synchronized(this.lock) { deadManagers.add(manager) }
                    activeManagers.remove(manager)
                } catch (error: Exception) {
                }
            }
            // Leaving early only when every manager has started; otherwise the loop ends when the
            // receive control stops, leaving unstarted managers out of the wait below.
            if (activeManagers.isEmpty()) {
                break
            }
            delay(10)
        }

        // Wait for all discoverers to stop.
        var cancelled = false
        // Polls every 10 ms until every waiting manager has reported onStopped; on cancellation
        // each is stopped once.
        while (deadManagers.isNotEmpty()) {
            // On cancellation every waiting manager is stopped exactly once; the loop still keeps
            // polling until each has reported onStopped.
            if (receive.isStopped() && !cancelled) {
                synchronized(lock) {
                    for (manager in deadManagers) {
                        manager.stop()
                    }
                    cancelled = true
                }
            }
            delay(10)
        }
        listener!!.onStopped()
    }

    private inner class ManagerListenerWrapper(
        private val listener: PrinterDiscoverer.Listener?,
        private val manager: PrinterDiscoverer,
        private val deadManagers: MutableList<PrinterDiscoverer>
    ) : PrinterDiscoverer.Listener {
        override fun onDeviceFound(printer: PrinterSession) {
            listener!!.onDeviceFound(printer)
        }

        override fun onStopped() {
            // Removal uses the outer instance's lock, the same one guarding the adds and the stop
            // pass in discover.
            synchronized(lock) { deadManagers.remove(manager) }
        }
    }
}
