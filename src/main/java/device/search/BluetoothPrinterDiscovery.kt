/*
 * Finds paired Bluetooth printers and hands them to the base discovery as printer sessions.
 * startScanning only checks that a default adapter exists and is enabled, and throws a logged
 * PrinterException with ErrorCode.BluetoothUnavailable otherwise. discover then polls the
 * bonded-device list every 10 ms. Each bonded device whose address starts with a listed prefix is
 * turned into a ready session, and the base class discards repeats by identifier. The companion's
 * findDevice reuses the same bonded-printer filter to look up a single device.
 */
package device.search

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import app.printer.ConnectionSettings
import app.printer.ErrorCode
import app.printer.PrinterDiscoverer
import app.printer.PrinterException
import app.printer.PrinterInformation
import app.printer.PrinterSession
import app.printer.device.PrinterSpec
import app.printer.device.findModelByBluetoothName
import app.printer.device.modelFamily
import app.printing2.ReceiveControl
import app.printing2.TextUtils
import app.printer.info.BluetoothInfo
import com.starmicronics.stario10.InterfaceType
import kotlinx.coroutines.delay
import app.log.ErrorReporter

/// Searches for printers to communicate with.
class BluetoothPrinterDiscovery(context: Context) : BasePrinterDiscovery(context) {

    /**
     * The address is normalised once and used both as the connection identifier and as the stored
     * Bluetooth identifier, so deduplication and later lookups compare the same form.
     */
    private fun toPrinterInfo(device: BluetoothDevice): PrinterSession {
        val address = TextUtils.normalizeMac(device.address)
        val connectionSettings = ConnectionSettings(InterfaceType.Bluetooth, address)
        val info = PrinterInformation()
        info.setBluetoothInfo(BluetoothInfo(device))
        info.settings.bluetoothIdentifier = address

        val btName = device.name
        // The model is looked up from the device's Bluetooth name, and the emulation is then taken
        // from that model's family.
        info.model = PrinterSpec.findModelByBluetoothName(btName)
        info.emulation = info.model.modelFamily
        info.setReady(true) // It is "ready" for connection.

        return PrinterSession(info, connectionSettings, context)
    }

    override fun startScanning() {
        val bluetooth: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()

        if (bluetooth == null || !bluetooth.isEnabled()) {
            val error = PrinterException("Bluetooth unavailable.", ErrorCode.BluetoothUnavailable)
            ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(error) }
            throw error
        }
    }

    override suspend fun discover(
        listener: PrinterDiscoverer.Listener?,
        receive: ReceiveControl?
    ) {
        // Every pass re-reports all bonded printers. Because the stop check follows the reporting,
        // at least one full pass is delivered before onStopped is called.
        while (true) {
            val devices = getBondedPrinters()
            for (device in devices) {
                listener!!.onDeviceFound(toPrinterInfo(device))
            }
            if (receive!!.isStopped()) {
                break
            }
            delay(10)
        }
        listener!!.onStopped()
    }

    companion object {
        // This is a list of known OUIs (the first three sets of colon separated bytes,
        // aka the "Organizational Unique Identifier").
        private val knownAddresses: List<String> = listOf<String>(
            "00:15:0E",
            "1C:B8:57",
            "00:12:F3",
            "8C:DE:52",
            "34:81:F4",
            "04:7F:0E",
            "00:11:62"
        )

        private fun getBondedPrinters(): MutableList<BluetoothDevice> {
            val devices: MutableList<BluetoothDevice> = ArrayList<BluetoothDevice>()
            for (device in BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                if (!isKnownPrinter(device)) {
                    continue
                }
                devices.add(device)
            }
            return devices
        }

        private fun isKnownPrinter(device: BluetoothDevice): Boolean {
            if (device.address == null) {
                return false
            }

            // Takes the first eight characters of the address, for example "00:15:0E", and
            // requires an exact string match against the list.
            val devicePrefix = device.address.substring(0, 8)
            return knownAddresses.contains(devicePrefix)
        }

        /**
         * The argument and each device address are both normalised before comparison, and the
         * argument may also match the device name, with a null name treated as empty. If the
         * argument is the marker accepted by isDefinedByStar, the first bonded known printer is
         * returned. Returns null when nothing matches.
         */
        fun findDevice(identifier: String): BluetoothDevice? {
            val normalizedIdentifier = TextUtils.normalizeMac(identifier)
            for (device in getBondedPrinters()) {
                val deviceAddress = TextUtils.normalizeMac(device.address)
                var deviceName = device.name
                if (deviceName == null) {
                    deviceName = ""
                }

                if (BasePrinterDiscovery.isDefinedByStar(identifier) || (normalizedIdentifier.compareTo(deviceAddress) == 0) || (normalizedIdentifier.compareTo(
                        deviceName
                    ) == 0)
                ) {
                    return device
                }
            }
            return null
        }
    }
}
