package app.usb.util

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface

/**
 * Finds and returns the first IN endpoint of the device's first interface.
 *
 * @return The IN endpoint if found, null otherwise
 */
fun UsbDevice.findInEndpoint(): UsbEndpoint? {
    // Only the first interface is searched
    val usbInterface: UsbInterface = getInterface(0)
    val endpointCount = usbInterface.endpointCount

    // With zero endpoints the loop is skipped and null is returned.
    if (endpointCount > 0) {
        for (index in 0 until endpointCount) {
            val endpoint = usbInterface.getEndpoint(index)
            // The first IN endpoint in index order wins; any later ones are ignored.
            if (endpoint.direction == UsbConstants.USB_DIR_IN) {
                return endpoint
            }
        }
    }

    // No IN endpoint on the first interface
    return null
}

/**
 * Finds and returns the first OUT endpoint of the device's first interface.
 *
 * @return The OUT endpoint if found, null otherwise
 */
fun UsbDevice.findOutEndpoint(): UsbEndpoint? {
    // Only the first interface is searched
    val usbInterface: UsbInterface = getInterface(0)
    val endpointCount = usbInterface.endpointCount

    if (endpointCount > 0) {
        for (index in 0 until endpointCount) {
            val endpoint = usbInterface.getEndpoint(index)
            // The first OUT endpoint in index order wins; any later ones are ignored.
            if (endpoint.direction == UsbConstants.USB_DIR_OUT) {
                return endpoint
            }
        }
    }

    // No OUT endpoint on the first interface
    return null
}

/**
 * A serial number that is missing or shorter than 8 characters is treated as absent.
 */
fun UsbDevice.getValidSerialNumber(): String? {
    val serial = serialNumber ?: ""
    return if (serial.length < 8) null else serial
}
