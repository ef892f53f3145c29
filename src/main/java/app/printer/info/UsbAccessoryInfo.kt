package app.printer.info

import android.hardware.usb.UsbAccessory

/** What a USB accessory printer tells about itself. */
class UsbAccessoryInfo(accessory: UsbAccessory) {
    /**
     * Declared as non-null String, so a null manufacturer or model from the platform throws here.
     */
    val manufacturer: String = accessory.manufacturer
    val model: String = accessory.model
    val version: String? = accessory.version
}
