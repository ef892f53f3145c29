/*
 * Each density preset is six bytes: ESC GS ETX, then a level byte of 4 for high or 3 for low, then
 * two zero bytes.
 */
package app.printer.commands

import app.printing2.ControlChar

abstract class PrintDensityCommands {

    companion object Presets {
        fun highDensity() = listOf<Byte>(ControlChar.ESC.code, ControlChar.GS.code, ControlChar.ETX.code, 0x04, 0x00, 0x00)
        fun lowDensity() = listOf<Byte>(ControlChar.ESC.code, ControlChar.GS.code, ControlChar.ETX.code, 0x03, 0x00, 0x00)
    }
}
