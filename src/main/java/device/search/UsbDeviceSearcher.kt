/*
 * Finds USB accessories that report a Star manufacturer name and pass UsbAccessoryFilter, and
 * turns each into a PrinterSession identified by a serial suffix or, failing that, the accessory
 * model. discover rescans every 10 ms and reports every matching accessory on each pass until the
 * control stops, while findAccessory does a single scan for one identifier.
 */
package device.search

import android.content.Context
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbManager
import app.printer.info.UsbAccessoryInfo
import app.log.ErrorReporter
import app.printer.ConnectionSettings
import app.printer.ErrorCode
import app.printer.PrinterDiscoverer
import app.printer.PrinterException
import app.printer.PrinterInformation
import app.printer.PrinterSession
import app.printer.device.PrinterSpec
import app.printer.device.findModelByAccessoryModelPattern
import app.printer.device.modelFamily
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
    info.setUsbAccessoryInfo(UsbAccessoryInfo(accessory))
    // With a serial suffix, that suffix becomes both the connection identifier and usbIdentifier;
    // without one, the model name is used and usbIdentifier is left unset.
    val serialNumber = extractSerialSuffix(accessory)
    if (serialNumber != null) {
      settings.identifier = serialNumber
      info.settings.usbIdentifier = serialNumber
    }
    else
      settings.identifier = accessory.model
    info.model = PrinterSpec.findModelByAccessoryModelPattern(accessory.model)
    info.emulation = info.model.modelFamily
    return PrinterSession(info, settings, context)
  }

  override fun startScanning() {
    if (context.getSystemService(Context.USB_SERVICE) == null) {
      val ex = PrinterException("USB unavailable.", ErrorCode.UsbUnavailable)
      ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(ex) }
      throw ex
    }
  }

  override suspend fun discover(listener: PrinterDiscoverer.Listener?, control: ReceiveControl?) {
    // The stop check comes after reporting, so at least one full scan is reported even if the
    // control is already stopped; onStopped follows the loop.
    while (true) {
      val accessories = listStarAccessories(context)
      for (accessory in accessories)
        listener!!.onDeviceFound(createDevice(accessory))
      if (control!!.isStopped())
        break
      delay(10)
    }
    listener!!.onStopped()
  }

  companion object UsbSearchHelper {
    fun findAccessory(identifier: String, context: Context): UsbAccessory? {
      return listStarAccessories(context).firstOrNull { accessory ->
        val model = accessory.model
        val serialNumber = extractSerialSuffix(accessory)
        (identifier == model) || BasePrinterDiscovery.isDefinedByStar(identifier) || (serialNumber != null && identifier == serialNumber)
      }
    }

    private fun extractSerialSuffix(accessory: UsbAccessory): String? {
      val serial = accessory.serial
      // substring(6) drops the first six characters, which are the marker only when the serial
      // starts with it: UsSrN=ABC123 gives ABC123.
      return if (serial?.contains("UsSrN=") == true) {
        serial.substring(6)
      } else null
    }

    private fun listStarAccessories(context: Context): List<UsbAccessory> {
      val list = ArrayList<UsbAccessory>()
      val manager = context.getSystemService(Context.USB_SERVICE) as UsbManager
      // A null accessory list yields an empty result. Only the two exact manufacturer strings
      // below pass, before UsbAccessoryFilter has the final say.
      val accessories = manager.accessoryList ?: return emptyList()

      for (accessory in accessories) {
        if (accessory.manufacturer != "STAR" && accessory.manufacturer != "Star Micronics") continue
        val accessoryFilter = UsbAccessoryFilter(context)
        if (!accessoryFilter.accepts(accessory)) continue
        list.add(accessory)
      }

      return list
    }
  }
}
