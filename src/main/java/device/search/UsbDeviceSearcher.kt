package device.search

import android.content.Context
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbManager
import app.connection.UsbConnectionInfo
import app.logging.ErrorReporter
import app.printer.ConnectionSettings
import app.printer.ErrorCode
import app.printer.PrinterDiscoverer
import app.printer.PrinterException
import app.printer.PrinterInformation
import app.printer.PrinterSession
import app.printer.device.PrinterModelTable
import app.printer.device.findModelByPattern
import app.printer.device.getModelFamily
import app.printing2.ReceiveControl
import app.printing2.UsbAccessoryFilter
import com.starmicronics.stario10.InterfaceType
import kotlinx.coroutines.delay

class UsbDeviceSearcher(context: Context) : BasePrinterDiscovery(context) {

  private fun createDevice(accessory: UsbAccessory): PrinterSession {
    val settings = ConnectionSettings(
      interfaceType = InterfaceType.Usb
    )
    val info = PrinterInformation()
    info.usbInfo = UsbConnectionInfo(accessory)
    val sequence = extractSerialSuffix(accessory)
    if (sequence != null) {
      settings.identifier = sequence
      info.settings.serialNumber = sequence
    }
    else
      settings.identifier = accessory.model
    info.model = PrinterModelTable.specs.findModelByPattern(accessory.model)
    info.emulation = getModelFamily(info.model)
    return PrinterSession(info, settings, context)
  }

  override fun startScanning() {
    if (context.getSystemService(Context.USB_SERVICE) == null) {
      val ex = PrinterException("USB unavailable.", ErrorCode.UsbUnavailable)
      val r = ErrorReporter.logger.of(this)
      r.error { ErrorReporter.logger.describe(ex) }
      throw ex
    }
  }

  override suspend fun searchDevices(listener: PrinterDiscoverer.SearchListener, control: ReceiveControl) {
    while (true) {
      val accessories = listStarAccessories(context)
      for (accessory in accessories)
        listener.onDeviceFound(createDevice(accessory))
      if (control.isStopped())
        break
      delay(10)
    }
    listener.onSearchFinished()
  }

  companion object UsbSearchHelper {
    fun findAccessory(identifier: String, context: Context): UsbAccessory? {
      return listStarAccessories(context).firstOrNull { accessory ->
        val model = accessory.model
        val sequence = extractSerialSuffix(accessory)
        (identifier == model) || matches(identifier) || (sequence != null && identifier == sequence)
      }
    }

    private fun extractSerialSuffix(accessory: UsbAccessory): String? {
      val serial = accessory.serial
      return if (serial?.contains("") == true) {
        serial.substring(6)
      } else null
    }

    private fun listStarAccessories(context: Context): List<UsbAccessory> {
      val list = ArrayList<UsbAccessory>()
      val manager = context.getSystemService(Context.USB_SERVICE) as UsbManager
      val faccessories = manager.accessoryList ?: return emptyList()

      for (accessory in faccessories) {
        if (accessory.manufacturer != "STAR" && accessory.manufacturer != "Star Micronics") continue
        val accessoryFilter = UsbAccessoryFilter(context)
        if (!accessoryFilter.accepts(accessory)) continue
        list.add(accessory)
      }

      return list
    }
  }
}
