/*
 * Works out the model of a printer reached over Bluetooth and the emulation that follows from it,
 * reading model data from the printer only when the bonded device's name gives no answer.
 */
package app.printer.device

import app.lan.BluetoothConnection
import app.printer.PrinterModel
import app.printing2.RequestRunner
import device.search.BluetoothPrinterDiscovery
import parser.VersionFrameParser

/**
 * Bluetooth: the model from the bonded device's name, else from the firmware name the printer reports.
 */
internal class BluetoothConnectionHandler(override val port: BluetoothConnection) : BasePortHandler(port) {
    override fun connect(timeout: Int) {
        val name = BluetoothPrinterDiscovery.findDevice(port.identifier)?.name
        model = name?.let { PrinterSpec.findModelByBluetoothName(it) } ?: PrinterModel.Unknown
        // Reached both when no bonded device or name was found and when the name matched no model;
        // the version request uses the same timeout, and if its name matches nothing, the
        // emulation falls back to whatever modelFamily gives for that model.
        if (model == PrinterModel.Unknown) {
            val parser = VersionFrameParser()
            RequestRunner.run(port, parser, timeout)
            model = PrinterSpec.findModelByName(parser.getPrimary())
        }
        emulation = model.modelFamily
    }
}
