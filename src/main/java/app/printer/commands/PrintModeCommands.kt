/*
 * Both presets send six bytes: ESC FS NAK, then a selector of 6 to enable or 5 to disable, then
 * two trailing zeros.
 */
package app.printer.commands

import app.printing2.ControlChar

abstract class PrintModeCommands {

    companion object Presets {
        fun enablePrintMode() = listOf<Byte>(ControlChar.ESC.code, ControlChar.FS.code, ControlChar.NAK.code, 0x06, 0x00, 0x00)
        fun disablePrintMode() = listOf<Byte>(ControlChar.ESC.code, ControlChar.FS.code, ControlChar.NAK.code, 0x05, 0x00, 0x00)
    }
}
