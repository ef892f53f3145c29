package app.printer.info

import android.hardware.usb.UsbDevice

/** What a USB host printer tells about itself. */
class UsbDeviceInfo(device: UsbDevice) {
    val deviceName: String = device.deviceName
    val productName: String? = device.productName
    /**
     * USB vendor and product ids are 16-bit values, 0..65535.
     */
    val vendorId: Int = device.vendorId
    val productId: Int = device.productId
}
