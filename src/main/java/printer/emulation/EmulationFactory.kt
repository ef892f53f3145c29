/*
 * Chooses the emulation class for a connection from its interface type, the requested emulation
 * and the printer model, then records the requested emulation on the result. LAN and USB device
 * connections support the four Star emulations and ESC/POS. Bluetooth also supports mobile
 * ESC/POS. A USB accessory connection uses one class whatever emulation is asked for. Any other
 * pairing throws IllegalStateException.
 */
package printer.emulation

import app.lan.BluetoothConnection
import app.lan.Connection
import app.lan.LanPort
import app.lan.UsbAccessoryPrinter
import app.lan.UsbDevicePrinter
import app.printer.Emulation
import app.printer.PrinterModel
import app.printer.device.isBluetoothCapable
import app.printer.device.isNetworkCapable
import com.starmicronics.stario10.InterfaceType

abstract class EmulationFactory {
    companion object {
        fun createEmulation(
            port: Connection,
            emulation: Emulation,
            model: PrinterModel
        ) : PrinterPort {
            // The casts assume each interface type comes with the matching connection class. A
            // mismatch throws ClassCastException before any emulation is built.
            val result: BaseEmulation = when (port.interfaceType) {
                InterfaceType.Lan -> {
                    when (emulation) {
                        Emulation.StarLine, Emulation.StarDot, Emulation.StarGraphic, Emulation.StarPRNT -> {
                            // The model's Bluetooth capability decides whether LanStarEmulation
                            // reads status on the same socket (when set) or over a second
                            // connection on port 9101 (otherwise).
                            LanStarEmulation(port as LanPort, model.isBluetoothCapable)
                        }
                        Emulation.EscPos -> {
                            LanEscPosEmulation(port as LanPort)
                        }
                        else -> { throw IllegalStateException("Not supported emulation.") }
                    }
                }
                InterfaceType.Bluetooth -> {
                    when (emulation) {
                        Emulation.StarLine, Emulation.StarDot, Emulation.StarGraphic, Emulation.StarPRNT -> {
                            BluetoothStarEmulation(port as BluetoothConnection)
                        }
                        Emulation.EscPos -> {
                            BluetoothEscPosEmulation(port as BluetoothConnection)
                        }
                        Emulation.EscPosMobile -> {
                            BluetoothEscPosMobileEmulation(port as BluetoothConnection)
                        }
                        else -> { throw IllegalStateException("Not supported emulation.") }
                    }
                }
                InterfaceType.Usb -> {
                    // Accessory connections are checked first, so even an ESC/POS or Unknown
                    // emulation gets UsbPortEmulation here instead of an exception.
                    if (port is UsbAccessoryPrinter) {
                        UsbPortEmulation(port)
                    }
                    else {
                        when (emulation) {
                            Emulation.StarLine, Emulation.StarDot, Emulation.StarGraphic, Emulation.StarPRNT -> {
                                // Network-capable models get the polling variant, which parses
                                // frames as they arrive without sending a status request. Other
                                // models use UsbStarDotEmulation, which sends a request each time.
                                if (model.isNetworkCapable)
                                    UsbStarPollingEmulation(port as UsbDevicePrinter)
                                else
                                    UsbStarDotEmulation(port as UsbDevicePrinter)
                            }
                            Emulation.EscPos -> {
                                UsbEscPosEmulation(port as UsbDevicePrinter)
                            }
                            else -> { throw IllegalStateException("Not supported emulation.") }
                        }
                    }
                }
                else -> { throw IllegalStateException("Undefined InterfaceType.") }
            }

            // Because this is set after construction, emulation is still Unknown inside any
            // constructor.
            result.emulation = emulation
            return result
        }
    }
}
