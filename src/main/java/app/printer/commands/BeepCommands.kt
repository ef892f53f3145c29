/*
 * Beep on is a four-byte escape sequence; beep off is a single control byte.
 */
package app.printer.commands

import app.printing2.ControlChar

abstract class BeepCommands {

    companion object Presets {

        fun beepOn() = listOf<Byte>(ControlChar.ESC.code, ControlChar.RS.code, 0x45, 0x00)
        fun beepOff() = listOf(ControlChar.ETB.code)
    }
}
