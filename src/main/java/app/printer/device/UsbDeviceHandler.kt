/*
 * Resolves a USB printer through the standard UsbDevice API, using the stored device or a search
 * by identifier, and maps its product name to a model and emulation.
 */
package app.printer.device

import android.content.Context
import app.lan.UsbDevicePrinter
import app.printer.CommunicationException
import device.search.UsbDeviceScanner
import app.log.ErrorReporter

/**
 * 標準 `UsbDevice` API 的 USB 連線處理器
 */
internal class UsbDeviceHandler(
    override val port: UsbDevicePrinter,
    private val context: Context,
) : BasePortHandler(port) {
    override fun connect(timeout: Int) {
        val usbDevice = port.device ?: UsbDeviceScanner.findDevice(port.identifier, this@UsbDeviceHandler.context)
        val productName = usbDevice?.productName
        // A device that reports no product name fails like a missing one, because the model lookup
        // below depends on that name; the error is logged before it is thrown.
        if (usbDevice == null || productName == null) {
            val exception = CommunicationException("Device not found.")
            ErrorReporter.createLogEntry(this@UsbDeviceHandler).info {
                ErrorReporter.errorMessage(exception)
            }

            throw exception
        }

        model = PrinterSpec.findModelByModelPattern(productName)
        emulation = model.modelFamily
    }
}
