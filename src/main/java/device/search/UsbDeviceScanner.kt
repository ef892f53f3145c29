package device.search

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import app.printer.ConnectionSettings
import app.printer.ErrorCode
import app.printer.PrinterDiscoverer
import app.printer.PrinterException
import app.printer.PrinterInformation
import app.printer.PrinterSession
import app.printer.device.PrinterSpec
import app.printer.device.findModelByModelPattern
import app.printer.device.modelFamily
import app.log.ErrorReporter
import app.printer.info.UsbDeviceInfo
import app.printing2.ReceiveControl
import app.printing2.UsbPermissionRequester
import app.usb.util.getValidSerialNumber
import com.starmicronics.stario10.InterfaceType
import kotlinx.coroutines.delay

/**
 * Discovers printers connected over USB.
 *
 * On every poll ([POLL_INTERVAL] milliseconds apart) each attached device with
 * the expected vendor ID ([USB_VENDOR_ID]) is turned into a [PrinterSession]
 * and handed to the listener, until the receive control asks to stop.
 */
class UsbDeviceScanner(context: Context) : BasePrinterDiscovery(context) {

    /**
     * Fails fast when the platform exposes no USB service, so scanning never starts without a
     * UsbManager to query.
     */
    override fun startScanning() {
        if (context.getSystemService(Context.USB_SERVICE) == null) {
            val exception = PrinterException(
                message = "USB unavailable.",
                errorCode = ErrorCode.UsbUnavailable
            )
            ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(exception) }
            // The error is reported before throwing so it is logged even if the caller swallows
            // the exception.
            throw exception
        }
    }

    override suspend fun discover(listener: PrinterDiscoverer.Listener?, control: ReceiveControl?) {
        // Each pass lists the devices again, so the same device is reported to the listener on
        // every poll until stopped.
        while (true) {
            findUsbDevices(context)
                .forEach { device ->
                    try {
                        // A SecurityException from reading a device skips only that device; the
                        // rest of the pass continues.
                        listener!!.onDeviceFound(buildDeviceInfo(device))
                    } catch (exception: SecurityException) {
                        // Device is not accessible; skip it
                    }
                }

            // The stop flag is checked only after a full pass, so at least one pass always runs.
            if (control!!.isStopped()) break
            // A pause of 10 milliseconds between passes.
            delay(POLL_INTERVAL)
        }
        listener!!.onStopped()
    }

    /**
     * Builds a [PrinterSession] from a discovered USB device, populating
     * model, emulation type, and status information.
     */
    private fun buildDeviceInfo(device: UsbDevice): PrinterSession {
        val settings = ConnectionSettings(InterfaceType.Usb)
        val info = PrinterInformation()

        info.setUsbDeviceInfo(UsbDeviceInfo(device))

        val serial = getDeviceIdentifier(device, context)
        // The serial number is preferred as identifier because it names the printer itself;
        // without it the Android device name is used instead.
        if (serial != null) {
            settings.identifier = serial
            info.settings.usbIdentifier = serial
        } else {
            settings.identifier = device.deviceName
        }

        // A missing product name becomes an empty string before model matching.
        val productName = device.productName ?: ""
        info.model = PrinterSpec.findModelByModelPattern(productName)
        info.emulation = info.model.modelFamily

        return PrinterSession(info, settings, context)
    }

    companion object {
        private const val POLL_INTERVAL = 10L

        private const val USB_VENDOR_ID = 1305

        /**
         * Returns the serial number of [device]; on Android 10 and later,
         * USB permission is requested first.
         */
        private fun getDeviceIdentifier(device: UsbDevice, context: Context): String? {
            // Permission is requested only on Android 10 (Q) and later, before the serial number
            // is read.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val permissionRequester = UsbPermissionRequester(context)
                permissionRequester.awaitDevicePermission(device)
            }
            return device.getValidSerialNumber()
        }

        private fun findUsbDevices(context: Context): List<UsbDevice> {
            val foundDevices = mutableListOf<UsbDevice>()
            val manager = context.getSystemService(Context.USB_SERVICE) as UsbManager

            manager.deviceList.values
                .filterNotNull()
                .forEach { device ->
                    if (device.interfaceCount != 0 && device.vendorId == USB_VENDOR_ID) {
                        foundDevices.add(device)
                    }
                }
            return foundDevices
        }

        /**
         * Searches connected USB devices for one whose identifier matches [deviceIdentifier].
         *
         * The identifier is compared exactly against both the Android device
         * name and the serial number; an identifier for which
         * `isDefinedByStar()` holds matches the first device found.
         */
        fun findDevice(deviceIdentifier: String, context: Context): UsbDevice? {
            for (usbDevice in findUsbDevices(context)) {
                val name = usbDevice.deviceName
                val serialNumber = getDeviceIdentifier(usbDevice, context)

                // When isDefinedByStar() holds, the first listed device matches regardless of
                // name or serial.
                var identifierMatches = isDefinedByStar(deviceIdentifier)
                // Exact comparison: the name check is case sensitive.
                identifierMatches = identifierMatches or (deviceIdentifier.compareTo(name) == 0)
                // A device without a readable serial number can still match by its device name.
                if (serialNumber != null) {
                    identifierMatches =
                        identifierMatches or (deviceIdentifier.compareTo(serialNumber) == 0)
                }
                if (identifierMatches) {
                    return usbDevice
                }
            }
            // Null when no listed device matches, including when none is attached.
            return null
        }
    }
}
