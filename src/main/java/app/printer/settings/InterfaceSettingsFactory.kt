/*
 * Reads a printer's LAN, Bluetooth and USB identifiers with a device-information request on a
 * port, and saves or restores them in a private preferences file. Keys are the user's identifier
 * plus a suffix, so identifier "front" uses "front.lan", "front.bluetooth" and "front.usb".
 * fromPort leaves identifier null, and store and resolve both need it set, so a caller sets it
 * between them.
 */
package app.printer.settings

import android.content.Context
import app.printing2.RequestRunner
import parser.AddressType
import parser.DeviceInfoParser
import printer.emulation.PrinterPort

/**
 * Reads a printer's interface identifiers from the printer and keeps them in the app's preferences.
 */
abstract class InterfaceSettingsFactory {
    companion object {
        private const val PREFERENCES = "com.starmicronics.stario10.InterfaceSettings"

        /**
         * The request runs to completion before the parser is read, so all three identifiers come
         * from the same answer.
         */
        fun fromPort(port: PrinterPort, timeout: Int): InterfaceSettings {
            val parser = DeviceInfoParser()
            RequestRunner.run(port, parser, timeout)
            return InterfaceSettings().apply {
                lanIdentifier = parser.getAddress(AddressType.MacAddress)
                bluetoothIdentifier = parser.getAddress(AddressType.BluetoothAddress)
                usbIdentifier = parser.getAddress(AddressType.UsbSerialNumber)
            }
        }

        fun store(settings: InterfaceSettings, context: Context) {
            // With no identifier nothing is written.
            val key = settings.identifier ?: return
            // A null value removes its key, and apply writes in the background.
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString("$key.lan", settings.lanIdentifier)
                .putString("$key.bluetooth", settings.bluetoothIdentifier)
                .putString("$key.usb", settings.usbIdentifier)
                .apply()
        }

        /** The settings completed from the stored copy, or null when nothing is known for them. */
        fun resolve(settings: InterfaceSettings, context: Context): InterfaceSettings? {
            val key = settings.identifier ?: return null
            val stored = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            // Fields already set win over stored ones; the same object is changed in place and
            // returned, or null when all three stay null.
            return settings.apply {
                lanIdentifier = lanIdentifier ?: stored.getString("$key.lan", null)
                bluetoothIdentifier = bluetoothIdentifier ?: stored.getString("$key.bluetooth", null)
                usbIdentifier = usbIdentifier ?: stored.getString("$key.usb", null)
            }.takeIf { it.lanIdentifier != null || it.bluetoothIdentifier != null || it.usbIdentifier != null }
        }
    }
}
