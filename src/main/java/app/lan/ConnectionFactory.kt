/*
 * Chooses the Connection implementation for an interface type without opening it, so the caller
 * still has to call open. For USB, an accessory found through UsbDeviceSearcher selects the
 * accessory printer, which is given that accessory; otherwise the device printer is used. The
 * context is passed to USB connections only. Any other interface type is logged and rejected with
 * ConnectionException.
 */
package app.lan

import android.content.Context
import app.log.ErrorReporter
import app.printer.ConnectionException
import com.starmicronics.stario10.InterfaceType
import device.search.UsbDeviceSearcher

abstract class ConnectionFactory {
    companion object {
        fun create(
            interfaceType: InterfaceType,
            identifier: String,
            context: Context
        ): Connection {
            return when (interfaceType) {
                InterfaceType.Bluetooth -> {
                    BluetoothConnection(identifier)
                }
                InterfaceType.Lan -> {
                    LanPort(identifier)
                }
                InterfaceType.Usb -> {
                    val accessory = UsbDeviceSearcher.findAccessory(identifier, context)
                    if (accessory != null) {
                        UsbAccessoryPrinter(identifier, context).apply {
                            this.accessory = accessory
                        }
                    } else {
                        UsbDevicePrinter(identifier, context)
                    }
                }
                else -> {
                    val ex = ConnectionException("Not supported interface.")
                    ErrorReporter.createLogEntry(this).info {
                        ErrorReporter.errorMessage(ex)
                    }
                    throw ex
                }
            }
        }
    }
}
