/*
 * Builds a printer discoverer for the requested connection interfaces. The public create checks
 * the list and removes duplicates, and the private create maps each interface type to its
 * searcher. When there are several discoverers, they are combined into a MultiPrinterDiscovery. An
 * empty list or an unsupported type is logged and thrown as a ConnectionException.
 */
package com.starmicronics.stario10

import android.content.Context
import androidx.annotation.Keep
import app.printer.ConnectionException
import app.printer.PrinterDiscoverer
import device.search.BasePrinterDiscovery
import device.search.BluetoothPrinterDiscovery
import device.search.LanDeviceSearcher
import device.search.MultiPrinterDiscovery
import device.search.UsbDeviceScanner
import device.search.UsbDeviceSearcher
import app.log.ErrorReporter

public abstract class StarDeviceDiscoveryManagerFactory {
    @Keep
    companion object {
        public fun create(interfaceTypes: List<InterfaceType>, context: Context): PrinterDiscoverer {
            ErrorReporter.createLogEntry(this).info { ErrorReporter.parameterMessage(interfaceTypes) }

            // An empty list is rejected before any searcher is built.
            if (interfaceTypes.isEmpty()) {
                throw ConnectionException("Interface is not specified.").also { exception ->
                    ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(exception) }
                }
            }

            // Duplicate interface types are searched only once
            val distinctTypes = interfaceTypes.distinct()
            // With one distinct type, such as [Lan, Lan], the single discoverer is returned
            // unwrapped; first() gives that type because every entry is equal to it.
            if (distinctTypes.size == 1) {
                return create(interfaceTypes.first(), context)
            }

            // For [Lan, Usb] this builds two discoverers in list order and wraps them in one
            // MultiPrinterDiscovery.
            return distinctTypes.map { create(it, context) }.let { MultiPrinterDiscovery(it, context) }
        }

        private fun create(interfaceType: InterfaceType, context: Context): PrinterDiscoverer {
            ErrorReporter.createLogEntry(this).info { ErrorReporter.parameterMessage(interfaceType) }

            val manager: BasePrinterDiscovery = when (interfaceType) {
                InterfaceType.Lan -> {
                    LanDeviceSearcher(context)
                }
                InterfaceType.Bluetooth -> {
                    BluetoothPrinterDiscovery(context)
                }
                InterfaceType.Usb -> {
                    // USB uses two searchers together, joined the same way as multiple interfaces.
                    listOf(UsbDeviceScanner(context), UsbDeviceSearcher(context)).let { MultiPrinterDiscovery(it, context) }
                }
                else -> {
                    throw ConnectionException("Not supported interface.").also { exception ->
                        ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(exception) }
                    }
                }
            }

            return manager
        }
    }
}
