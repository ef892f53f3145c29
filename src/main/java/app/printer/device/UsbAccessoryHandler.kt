/*
 * Resolves an Android Open Accessory printer from the port's stored accessory or a search by
 * identifier, then sets model and emulation from the accessory's model string.
 */
package app.printer.device

import android.content.Context
import app.lan.UsbAccessoryPrinter
import app.printer.CommunicationException
import device.search.UsbDeviceSearcher
import app.log.ErrorReporter

/**
 * 使用 `UsbAccessory` API（Android Open Accessory）的 USB 連線處理器
 */
internal class UsbAccessoryHandler(
    override val port: UsbAccessoryPrinter,
    private val context: Context,
) : BasePortHandler(port) {
    override fun connect(timeout: Int) {
        val usbAccessory = port.accessory ?: UsbDeviceSearcher.findAccessory(port.identifier, this@UsbAccessoryHandler.context)
        // When neither source yields an accessory, the failure is logged at info level and then
        // thrown, so model and emulation are not assigned.
        if (usbAccessory == null) {
            val exception = CommunicationException("Device not found.")
            ErrorReporter.createLogEntry(this@UsbAccessoryHandler).info {
                ErrorReporter.errorMessage(exception)
            }

            throw exception
        }

        model = PrinterSpec.findModelByAccessoryModelPattern(usbAccessory.model)
        emulation = model.modelFamily
    }
}
