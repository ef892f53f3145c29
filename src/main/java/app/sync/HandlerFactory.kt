/*
 * Builds ResultHandler instances for SyncSession from a discovery callback and a printer model.
 * Only createRetryHandler can return a handler, a ResponseHandler; the other three always return
 * null.
 */
package app.sync

import app.printer.DiscoveryListener
import app.printer.PrinterModel
import app.printer.device.isNetworkCapable

abstract class HandlerFactory {
    companion object Factory {
        fun createStatusHandler(
            callback: DiscoveryListener?,
            model: PrinterModel
        ): ResultHandler? {
            return null
        }

        fun createErrorHandler(
            callback: DiscoveryListener?,
            model: PrinterModel
        ): ResultHandler? {
            return null
        }

        fun createRetryHandler(
            callback: DiscoveryListener?,
            model: PrinterModel
        ): ResultHandler? {
            // A null callback or a model that is not network capable yields no retry handler, so
            // the session leaves it out.
            return if (callback != null && model.isNetworkCapable) {
                ResponseHandler(callback)
            } else {
                null
            }
        }

        fun createTimeoutHandler(
            callback: DiscoveryListener?,
            model: PrinterModel
        ): ResultHandler? {
            return null
        }
    }
}
