package app.printing2

import android.content.Context
import android.hardware.usb.UsbAccessory
import app.printer.PrinterModel
import app.printer.device.PrinterSpec
import app.printer.device.findModelByAccessoryModelPattern

/**
 * Accepts only accessories whose model is a known printer accessory model.
 */
class UsbAccessoryFilter(private val context: Context) {
    /**
     * Only the model string is checked. Manufacturer and version play no part, and an unmatched
     * model gives Unknown.
     */
    fun accepts(accessory: UsbAccessory): Boolean =
        PrinterSpec.findModelByAccessoryModelPattern(accessory.model) != PrinterModel.Unknown
}
