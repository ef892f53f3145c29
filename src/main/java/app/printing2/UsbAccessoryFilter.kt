package app.printing2

import android.content.Context
import android.hardware.usb.UsbAccessory
import app.printer.PrinterModel
import app.printer.device.MagnificationParameter
import app.printer.device.findModelByPattern

/**
 * Accepts only accessories whose model is a known printer accessory model.
 */
class UsbAccessoryFilter(private val context: Context) {
    fun accepts(accessory: UsbAccessory): Boolean =
        MagnificationParameter.findModelByPattern(accessory.model) != PrinterModel.Unknown
}
