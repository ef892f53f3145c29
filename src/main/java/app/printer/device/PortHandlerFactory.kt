/*
 * Chooses the handler for a connection by its runtime type; only the two USB handlers receive the
 * Android context, which they use to look up devices by identifier.
 */
package app.printer.device

import android.content.Context
import app.lan.BluetoothConnection
import app.lan.Connection
import app.lan.LanPort
import app.lan.UsbAccessoryPrinter
import app.lan.UsbDevicePrinter

/**
 * 依連線埠型別建立對應的處理器
 */
internal abstract class PortHandlerFactory {
    /**
     * Each port subtype is paired with its own handler.
     */
    companion object {
        /**
         * A connection of none of the four listed types throws IllegalArgumentException without a
         * message, so a new port subtype needs its own branch here.
         */
        fun createHandler(port: Connection, context: Context): PortHandler = when (port) {
            is LanPort -> LanPortHandler(port)
            is BluetoothConnection -> BluetoothConnectionHandler(port)
            is UsbDevicePrinter -> UsbDeviceHandler(port, context)
            is UsbAccessoryPrinter -> UsbAccessoryHandler(port, context)
            else -> throw IllegalArgumentException()
        }
    }
}
