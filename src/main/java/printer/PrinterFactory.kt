/*
 * Chooses the printer class for a port from its emulation: the four Star emulations share
 * PrinterDriver, while ESC/POS and its mobile variant each get their own class.
 */
package printer

import app.printer.Emulation
import app.printer.PrinterModel
import app.printer.device.hasLogo
import app.printer.device.isBeepSupported
import printer.emulation.PrinterPort

abstract class PrinterFactory {
    companion object {
        fun create(port: PrinterPort, model: PrinterModel): Printer {
            // An emulation that matches no branch throws IllegalStateException instead of falling
            // back to a default printer.
            return when (port.emulation) {
                Emulation.StarLine, Emulation.StarGraphic, Emulation.StarPRNT, Emulation.StarDot
                -> PrinterDriver(port, model.isBeepSupported, model.hasLogo)
                Emulation.EscPos -> EscPosPrinter(port, model.isBeepSupported, model.hasLogo)
                Emulation.EscPosMobile -> EscPosMobilePrinter(
                    port,
                    model.isBeepSupported,
                    model.hasLogo
                )
                else -> throw IllegalStateException("Undefined emulation.")
            }
        }
    }
}
