/*
 * Keeps a process-wide list of open connections and hands out one per device, refusing a device
 * that is already open. openPort waits for a coroutine Mutex by polling tryLock, reuses a listed
 * connection that matches the device or creates and lists a new one, and then opens it with
 * whatever time is left. releasePort and removePort take a connection off the list.
 */
package app.printer

import android.content.Context
import com.starmicronics.stario10.InterfaceType
import printer.emulation.PrinterPort
import kotlinx.coroutines.sync.Mutex
import app.lan.Connection
import app.lan.ConnectionFactory
import app.log.ErrorReporter
import app.printing2.Stopwatch

abstract class PortRegistry {
    companion object {
        /**
         * Shared by every caller, and guarded by its own monitor because findPort and removePort
         * run without the Mutex.
         */
        private val openPorts = mutableListOf<Connection>()
        private val lock = Mutex()

        fun findPort(interfaceType: InterfaceType, identifier: String?): Connection? =
            synchronized(openPorts) { openPorts.find { it.matchesDevice(interfaceType, identifier) } }

        fun openPort(
            interfaceType: InterfaceType,
            identifier: String,
            timeout: Int,
            context: Context
        ): Connection {
            val stopwatch = Stopwatch()
            stopwatch.start()

            // Poll for the registry lock until the timeout runs out
            while (!lock.tryLock()) {
                if (timeout < stopwatch.elapsed()) {
                    val exception = TimeoutException("The device is in use by another process.")
                    ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(exception) }
                    throw exception
                }
                // tryLock never suspends, so the calling thread sleeps 10 ms between attempts.
                Thread.sleep(10L)
            }

            val port: Connection
            try {
                var found = findPort(interfaceType, identifier)

                if (found == null) {
                    found = ConnectionFactory.create(interfaceType, identifier, context)
                    synchronized(openPorts) { openPorts.add(found) }
                }
                port = found

                // A matching connection that is already open counts as busy and is not shared.
                if (port.isOpened()) {
                    val exception = TimeoutException("The device is in use by another process.")
                    ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(exception) }
                    throw exception
                }

                try {
                    // For example, with a timeout of 3000 and 200 spent waiting for the lock, open
                    // receives 2800.
                    val remainingTimeout = timeout - stopwatch.elapsed().toInt()
                    port.open(remainingTimeout)
                } catch (e: Exception) {
                    // Drops the failed connection so the next call creates a fresh one.
                    removePort(port)
                    throw e
                }
            } finally {
                // Releasing in finally keeps a thrown exception from leaving the registry locked.
                lock.unlock()
            }

            return port
        }

        fun releasePort(port: PrinterPort) {
            // Only removes the wrapped connection from the list.
            removePort(port.port)
        }

        fun removePort(port: Connection) {
            synchronized(openPorts) { openPorts.remove(port) }
        }
    }
}
